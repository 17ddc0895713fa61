package rs.cynelin.expedit.datamodel.types.remotedelivery;

import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EServiceCode;

/**
 * Where and in which format the box-service addresses of one service and destination country are published.
 */
public interface IBoxServiceSourceDescriptor
{
    EBoxServicesSourceFormat getBoxServicesSourceFormat();

    ECountryCode getDestinationCountryCode();

    EServiceCode getServiceCode();

    String getUrl();

    ECodePage getCodePage();
}
