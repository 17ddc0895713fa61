package rs.cynelin.expedit.common.gui.handlers.common;


// class (Eclipse command handler)
public class LogoutHandler extends org.eclipse.core.commands.AbstractHandler {
    public static final String ID = LogoutHandler.class.getSimpleName();
    public Object execute(org.eclipse.core.commands.ExecutionEvent event) throws org.eclipse.core.commands.ExecutionException { return null; }
}
