package rs.cynelin.expedit.cclient.communication;


// class (Job subclass)
public class ProfilesRequestHandlerClosure6 extends org.eclipse.core.runtime.jobs.Job {
    public ProfilesRequestHandlerClosure6(String jobName, String declaredVersionStr) { super(jobName); }
    protected org.eclipse.core.runtime.IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor) { return null; }
}
