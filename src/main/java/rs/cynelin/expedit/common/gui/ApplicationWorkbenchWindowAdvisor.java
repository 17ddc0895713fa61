package rs.cynelin.expedit.common.gui;


// class (Eclipse WorkbenchWindowAdvisor subclass)
public class ApplicationWorkbenchWindowAdvisor extends org.eclipse.ui.application.WorkbenchWindowAdvisor {
    public ApplicationWorkbenchWindowAdvisor(org.eclipse.ui.application.IWorkbenchWindowConfigurer configurer) { super(configurer); }
}
