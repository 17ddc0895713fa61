package rs.cynelin.expedit.cclient.boxService;

import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

/**
 * A box-service source that is a CSV file (read by {@link BoxServicesSourceProcessorCSV}).
 */
public interface IBoxServiceSourceDescriptorCSV extends IBoxServiceSourceDescriptor
{
    @Override
    String getUrl();

    @Override
    ECodePage getCodePage();

    String getSeparator();

    boolean isFirstRowIsHeader();
}
