package rs.cynelin.expedit.common.gui.visual;


// class (singleton)
public class PartManager {
    public static PartManager getInstance() { return null; }
    public org.eclipse.ui.IWorkbenchPart getWorkbenchPart(String viewId) { return null; }
    public org.eclipse.ui.IWorkbenchPart getActivePart() { return null; }
    public void handleSessionChanged() {  }
    public void refreshRecordViewers() {  }
    public void refreshRecordViewers(Class<?> recordClass) {  }
}
