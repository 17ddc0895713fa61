package rs.cynelin.expedit.common.gui.handlers.common;


// class (Eclipse command handler)
public class SaveRecordHandler extends org.eclipse.core.commands.AbstractHandler {
    public static final String ID = SaveRecordHandler.class.getSimpleName();
    public Object execute(org.eclipse.core.commands.ExecutionEvent event) throws org.eclipse.core.commands.ExecutionException { return null; }
}
