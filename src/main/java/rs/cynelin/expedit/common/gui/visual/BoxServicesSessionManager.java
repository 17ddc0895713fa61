package rs.cynelin.expedit.common.gui.visual;

import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

// class (singleton)
public class BoxServicesSessionManager {
    public static BoxServicesSessionManager getInstance() { return null; }
    public void importRecords(BoxServiceAddressRecord[] records, IBoxServiceSourceDescriptor sourceDescriptor, boolean p3) {  }
}
