package rs.cynelin.expedit.cclient.boxService;

import rs.cynelin.expedit.datamodel.types.remotedelivery.BoxServiceAddressRecord;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

/**
 * Reads the box-service addresses (parcel shops, lockers, terminals) of one source.
 */
public interface IBoxServiceSourceProcessor
{
    /**
     * @return true when the source was read; its records are then in {@link #getBoxServiceAddressRecords()}
     */
    boolean process();

    BoxServiceAddressRecord[] getBoxServiceAddressRecords();

    IBoxServiceSourceDescriptor getBoxServiceSourceDescriptor();
}
