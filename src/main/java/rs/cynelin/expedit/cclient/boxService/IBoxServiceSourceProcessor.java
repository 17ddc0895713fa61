package rs.cynelin.expedit.cclient.boxService;

import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

// interface
public interface IBoxServiceSourceProcessor {
    boolean process();
    BoxServiceAddressRecord[] getBoxServiceAddressRecords();
    IBoxServiceSourceDescriptor getBoxServiceSourceDescriptor();
}
