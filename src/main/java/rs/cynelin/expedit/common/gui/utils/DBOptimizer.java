/*
 * Runs Derby's SYSCS_COMPRESS_TABLE procedure over a fixed list of tables as a cancellable
 * progress operation. One prepared call is reused, with the schema and table bound before each
 * execution, and each table counts as one unit of work. SQL failures reach the caller wrapped in
 * InvocationTargetException and cancellation arrives as InterruptedException, as
 * IRunnableWithProgress expects.
 */
package rs.cynelin.expedit.common.gui.utils;

import java.lang.reflect.InvocationTargetException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * Gives the space of deleted rows of the big tables back (Derby SYSCS_COMPRESS_TABLE), one step per table.
 */
public class DBOptimizer implements IRunnableWithProgress
{
    /**
     * The order here is the order of compression, and the length is the task's total work.
     */
    private static final String[] TABLES = { "SHIPMENT", "PARCEL", "EOBDREPORT", "TRKSERIE", "CUSTOMER", "POSTALCODE", "LOCALSERVICE", "INTLROUTING", "DELIVERYDAYS" };

    @Override
    public void run(IProgressMonitor p_monitor) throws InvocationTargetException, InterruptedException
    {
        p_monitor.beginTask(Messages._LBL_INITIALIZING_PLEASE_WAIT, TABLES.length);
        try
        {
            Connection connection = DataSourceManager.getDataSource().getConnection();
            try (CallableStatement call = connection.prepareCall("CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE(?, ?, 1)"))
            {
                for (String table : TABLES)
                {
                    // Checked between tables only, so a table already being compressed finishes
                    // first.
                    if (p_monitor.isCanceled())
                    {
                        throw new InterruptedException(Messages._OPERATION_CANCELLED);
                    }
                    p_monitor.subTask(table);
                    call.setString(1, connection.getSchema());
                    call.setString(2, table);
                    call.execute();
                    p_monitor.worked(1);
                }
            }
        }
        catch (SQLException e)
        {
            throw new InvocationTargetException(e);
        }
        finally
        {
            // Runs on success, cancellation and failure alike.
            p_monitor.done();
        }
    }
}
