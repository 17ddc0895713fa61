package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Shipment;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;

// abstract class (Eclipse ViewPart, shipment editor)
public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment> {
    public void updateStatusBar() {  }
}
