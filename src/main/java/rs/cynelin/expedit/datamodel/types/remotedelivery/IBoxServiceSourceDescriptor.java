package rs.cynelin.expedit.datamodel.types.remotedelivery;


// interface
public interface IBoxServiceSourceDescriptor {
    EBoxServicesSourceFormat getBoxServicesSourceFormat();
    rs.cynelin.expedit.datamodel.types.ECountryCode getDestinationCountryCode();
    rs.cynelin.expedit.datamodel.types.EServiceCode getServiceCode();
    String getUrl();
    rs.cynelin.expedit.common.types.ECodePage getCodePage();
}
