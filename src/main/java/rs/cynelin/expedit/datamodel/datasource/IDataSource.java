/*
 * Declares the program's database: a connection that may be started and stopped, flags for a
 * failed access and for a database held by another process, checks for whether the schema exists
 * or has statements left to apply, and the filling of the four postal reference tables. Each table
 * can be filled either from the file shipped with the program or from a reader passed in, with
 * progress reported to a monitor in the caller's units of work.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.datamodel.utils.UNLDeliveryDaysReader;
import rs.cynelin.expedit.datamodel.utils.UNLInternationalRoutingReader;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;

/**
 * The program's database: connection, state, schema and the postal data imported from UNL files.
 */
public interface IDataSource
{
    Connection getConnection() throws SQLException;
    void setDataSourceError(SQLException exception);
    /**
     * In DerbyDataSource, getConnection starts the source itself when needed, so callers need not
     * call startDataSource first.
     */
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
    void initDataSource(IProgressMonitor monitor, int totalWork);
    void updateDataSource(IProgressMonitor monitor, int totalWork);
    void initPostalCodes(IProgressMonitor monitor, int totalWork);
    void initPostalCodes(UNLPlzrReader reader, IProgressMonitor monitor, int totalWork);
    void initLocalServices(IProgressMonitor monitor, int totalWork);
    void initLocalServices(UNLSvczReader reader, IProgressMonitor monitor, int totalWork);
    void initInternationalRouting(IProgressMonitor monitor, int totalWork);
    void initInternationalRouting(UNLInternationalRoutingReader reader, IProgressMonitor monitor, int totalWork);
    void initDeliveryDays(IProgressMonitor monitor, int totalWork);
    void initDeliveryDays(UNLDeliveryDaysReader reader, IProgressMonitor monitor, int totalWork);
}
