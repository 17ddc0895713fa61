package rs.cynelin.expedit.datamodel.datasource;

import rs.cynelin.expedit.datamodel.utils.UNLDeliveryDaysReader;
import rs.cynelin.expedit.datamodel.utils.UNLInternationalRoutingReader;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;

// interface
public interface IDataSource {
    void startDataSource();
    void stopDataSource();
    boolean isDataSourceErrorOccured();
    boolean isAnotherDataSourceInstanceIsRunning();
    boolean isDataSourceInitialized();
    boolean isDataSourceUpdateAvailable();
    boolean isPostalCodesTableInitialized();
    boolean isLocalServicesInitialized();
    boolean isInternationalRoutingInitialized();
    boolean isDeliveryDaysTableInitialized();
    void initDataSource(org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void updateDataSource(org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void initPostalCodes(org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void initPostalCodes(UNLPlzrReader reader, org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void initLocalServices(org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void initLocalServices(UNLSvczReader reader, org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void initInternationalRouting(org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void initInternationalRouting(UNLInternationalRoutingReader reader, org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void initDeliveryDays(org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
    void initDeliveryDays(UNLDeliveryDaysReader reader, org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork);
}
