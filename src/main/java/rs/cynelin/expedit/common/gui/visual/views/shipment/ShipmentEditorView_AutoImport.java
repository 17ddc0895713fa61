package rs.cynelin.expedit.common.gui.visual.views.shipment;


// class (Eclipse ViewPart, shipment editor)
public class ShipmentEditorView_AutoImport extends AbstractShipmentEditorView {
    public boolean isReady() { return false; }
    public boolean loadFileRecord(java.io.File file) { return false; }
    public void createPartControl(org.eclipse.swt.widgets.Composite parent) {  }
    public void setFocus() {  }
}
