package rs.cynelin.expedit.cclient.boxService;

import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;

// interface
public interface IBoxSourceServiceDescriptorCSV extends IBoxServiceSourceDescriptor {
    String getUrl();
    ECodePage getCodePage();
    String getSeparator();
    boolean isFirstRowIsHeader();
}
