package rs.cynelin.expedit.common.gui.jobs;


// class (Job subclass)
public class B2CUploadFilesJob extends org.eclipse.core.runtime.jobs.Job {
    public B2CUploadFilesJob() { super(""); }
    protected org.eclipse.core.runtime.IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor) { return null; }
}
