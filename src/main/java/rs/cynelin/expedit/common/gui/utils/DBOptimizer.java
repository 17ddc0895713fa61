package rs.cynelin.expedit.common.gui.utils;


// class (IRunnableWithProgress)
public class DBOptimizer implements org.eclipse.jface.operation.IRunnableWithProgress {
    public DBOptimizer() {  }
    public void run(org.eclipse.core.runtime.IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {  }
}
