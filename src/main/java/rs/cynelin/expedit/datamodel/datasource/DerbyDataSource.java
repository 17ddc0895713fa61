/*
 * Keeps one JDBC connection, opened lazily by startDataSource or getConnection and shared by every
 * caller. Most methods lock on the instance while they use it. SQL failures go to
 * setDataSourceError, which decides whether they put the source into an error state and whether
 * another process holds the database. The schema statements run through applySchema. The postal
 * reference tables are filled from UNL readers, each by replacing a table's content in one
 * transaction while reporting progress in the caller's units of work.
 */
package rs.cynelin.expedit.datamodel.datasource;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager.DataSourceType;
import rs.cynelin.expedit.datamodel.utils.AbstractUNLReader;
import rs.cynelin.expedit.datamodel.utils.UNLDeliveryDaysReader;
import rs.cynelin.expedit.datamodel.utils.UNLInternationalRoutingReader;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Derby database "expedit": embedded in the workspace's databases folder, or through Derby's network client.
 * The schema is a list of statements; the number applied is stored in DBVERSION, so an update applies the rest.
 */
public class DerbyDataSource implements IDataSource
{
    private static final String DB_NAME = "expedit";
    /**
     * Derby's SQLState when the database is already booted by another process.
     */
    private static final String SQLSTATE_ANOTHER_INSTANCE = "XSDB6";
    /**
     * Prefix for the column list of the record tables. Each one gets a generated integer UID as
     * its primary key, which DBAccess reads back after an insert.
     */
    private static final String RECORD = "UID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, ";
    /**
     * Built once when the class loads. Index i is the statement a database at version i applies
     * next. New statements may only be appended: inserting or reordering would make existing
     * databases skip or repeat statements.
     */
    private static final String[] SCHEMA = schema();

    private final DataSourceType m_type;
    private Connection m_connection;
    private boolean m_errorOccured;
    private boolean m_anotherInstanceRunning;

    public DerbyDataSource(DataSourceType p_type)
    {
        m_type = p_type;
    }

    /**
     * Yields 27 statements: 17 CREATE TABLE, then for SHIPMENT and CUSTOMER one counter row and
     * three triggers each, then 2 indexes. A fresh database therefore records version 27.
     */
    private static String[] schema()
    {
        List<String> ddl = new ArrayList<String>();
        ddl.add("CREATE TABLE DBVERSION (VERSION INT NOT NULL)");
        ddl.add("CREATE TABLE SYSVARS (NAME VARCHAR(64) NOT NULL PRIMARY KEY, VAL VARCHAR(4000))");
        ddl.add("CREATE TABLE POSTALCODE (POSTALCODE VARCHAR(16) NOT NULL, CITY VARCHAR(128) NOT NULL)");
        ddl.add("CREATE TABLE LOCALSERVICE (POSTALCODE VARCHAR(16) NOT NULL, SERVICECENTER VARCHAR(16), DELIVERYZONE VARCHAR(16))");
        ddl.add("CREATE TABLE INTLROUTING (COUNTRY VARCHAR(8) NOT NULL, POSTALCODEFROM VARCHAR(16), POSTALCODETO VARCHAR(16), ROUTECODE VARCHAR(16))");
        ddl.add("CREATE TABLE DELIVERYDAYS (POSTALCODE VARCHAR(16) NOT NULL, DAYS VARCHAR(7))");
        ddl.add("CREATE TABLE USERPROFILE (" + RECORD + "UNIQUESERVERUID VARCHAR(64), PIB VARCHAR(32), NAME VARCHAR(256), INVALIDATED BOOLEAN, RECORDXML CLOB)");
        ddl.add("CREATE TABLE SERVICE (" + RECORD + "USERUID INT, RECORDXML CLOB)");
        ddl.add("CREATE TABLE BILLINGOPTION (" + RECORD + "USERUID INT, OPTIONCODE VARCHAR(64), RECORDXML CLOB)");
        ddl.add("CREATE TABLE TRKSERIE (" + RECORD + "USERUID INT, USERUNIQUESERVERUID VARCHAR(64), BASECODE INT, GROUPCODE INT, "
                + "INITIALAMOUNT INT, USEDAMOUNT INT, WARNINGLEVEL INT, USABLE BOOLEAN, RESERVED BOOLEAN, VALIDTO TIMESTAMP, RECORDXML CLOB)");
        ddl.add("CREATE TABLE SHIPMENT (" + RECORD + "USERUID INT, RECORDXML CLOB)");
        ddl.add("CREATE TABLE PARCEL (PARCELNUMBER VARCHAR(64) NOT NULL, SHIPMENTUID INT NOT NULL, USERUID INT)");
        ddl.add("CREATE TABLE EOBDReport (" + RECORD + "USERUID INT, printTimestamp TIMESTAMP, deliveredToServer BOOLEAN, serverConfirmed BOOLEAN, RECORDXML CLOB)");
        ddl.add("CREATE TABLE RESELLERPROFILE (" + RECORD + "UNIQUESERVERUID VARCHAR(64), RECORDXML CLOB)");
        ddl.add("CREATE TABLE CUSTOMER (" + RECORD + "USERUID INT, RECORDXML CLOB)");
        ddl.add("CREATE TABLE PEER (USERUID INT, MACADDRESS VARCHAR(64), IPADDRESS VARCHAR(64), SEEN TIMESTAMP)");
        ddl.add("CREATE TABLE CHANGECOUNTER (TABLENAME VARCHAR(32) NOT NULL PRIMARY KEY, COUNTER BIGINT NOT NULL)");
        // Each counter row is inserted before the triggers that update it, since the triggers only
        // update a row with their table's name. FOR EACH STATEMENT counts one change per
        // statement, so deleting ten rows at once adds 1.
        for (String table : new String[] { "SHIPMENT", "CUSTOMER" })
        {
            ddl.add("INSERT INTO CHANGECOUNTER VALUES ('" + table + "', 0)");
            for (String event : new String[] { "INSERT", "UPDATE", "DELETE" })
            {
                ddl.add("CREATE TRIGGER TRG_" + table + "_" + event + " AFTER " + event + " ON " + table
                        + " FOR EACH STATEMENT UPDATE CHANGECOUNTER SET COUNTER = COUNTER + 1 WHERE TABLENAME = '" + table + "'");
            }
        }
        ddl.add("CREATE INDEX IDX_POSTALCODE ON POSTALCODE (POSTALCODE)");
        ddl.add("CREATE INDEX IDX_PARCEL ON PARCEL (PARCELNUMBER)");
        return ddl.toArray(new String[0]);
    }

    private String getURL()
    {
        if (m_type == DataSourceType.DERBY_NETWORK_CLIENT)
        {
            AppConfiguration configuration = AppConfiguration.getInstance();
            return String.format("jdbc:derby://%s:%s/%s;create=true", configuration.getProperty("network.derbyHost", "127.0.0.1"),
                    configuration.getProperty("network.derbyPort", "1527"), DB_NAME);
        }
        return String.format("jdbc:derby:%s/%s;create=true", WorkspaceUtils.getDatabasesFolder().getAbsolutePath(), DB_NAME);
    }

    @Override
    public synchronized void startDataSource()
    {
        // Repeated calls do nothing while a connection is open.
        if (m_connection != null)
        {
            return;
        }
        try
        {
            if (m_type == DataSourceType.DERBY_NETWORK_CLIENT)
            {
                Class.forName("org.apache.derby.jdbc.ClientDriver");
            }
            else
            {
                WorkspaceUtils.getDatabasesFolder().mkdirs();
                // The Derby log path is set before the embedded driver is loaded, and only when it
                // was not already given.
                if (System.getProperty("derby.stream.error.file") == null)
                {
                    System.setProperty("derby.stream.error.file", WorkspaceUtils.getDatabasesFolder().getAbsolutePath() + "/derby.log");
                }
                Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
            }
            m_connection = DriverManager.getConnection(getURL());
            // A successful start clears an earlier error state; the another-instance flag is never
            // cleared.
            m_errorOccured = false;
        }
        catch (ClassNotFoundException e)
        {
            m_errorOccured = true;
            AppUtils.getLogger().logException(e);
        }
        catch (SQLException e)
        {
            // The connection is still null here, so setDataSourceError always marks the error
            // state.
            setDataSourceError(e);
        }
    }

    @Override
    public synchronized void stopDataSource()
    {
        if (m_connection == null)
        {
            return;
        }
        try
        {
            m_connection.close();
            if (m_type == DataSourceType.DERBY_EMBEDDED)
            {
                // Only the embedded engine is shut down here; a network server keeps running.
                DriverManager.getConnection(String.format("jdbc:derby:%s/%s;shutdown=true", WorkspaceUtils.getDatabasesFolder().getAbsolutePath(), DB_NAME));
            }
        }
        catch (SQLException e)
        {
            // a shut-down database answers with an exception (SQLState 08006)
        }
        // Cleared even when closing failed, so the next getConnection opens a new connection.
        m_connection = null;
    }

    @Override
    public synchronized Connection getConnection() throws SQLException
    {
        // Every request retries the start while there is no connection, for example after
        // stopDataSource or a failed start.
        startDataSource();
        if (m_connection == null)
        {
            throw new SQLException("No connection to the database");
        }
        return m_connection;
    }

    /** Records a failed database access; a lost connection (SQLState class 08) or a failed start is an error state. */
    @Override
    public synchronized void setDataSourceError(SQLException p_exception)
    {
        AppUtils.getLogger().logException(p_exception);
        // A failed start, a missing SQLState or class 08 marks the error state. For example, a
        // constraint violation (23505) on an open connection is only logged.
        if (m_connection == null || p_exception.getSQLState() == null || p_exception.getSQLState().startsWith("08"))
        {
            m_errorOccured = true;
        }
        // SQLException is iterable over its chain, so XSDB6 is found even when it is not the
        // outermost exception.
        for (Throwable t : p_exception)
        {
            if (t instanceof SQLException && SQLSTATE_ANOTHER_INSTANCE.equals(((SQLException) t).getSQLState()))
            {
                m_anotherInstanceRunning = true;
            }
        }
    }

    @Override
    public boolean isDataSourceErrorOccured()
    {
        return m_errorOccured;
    }

    @Override
    public boolean isAnotherDataSourceInstanceIsRunning()
    {
        return m_anotherInstanceRunning;
    }

    /** The schema version stored, -1 when there is none (or on error). */
    private int getSchemaVersion()
    {
        try
        {
            Connection connection = getConnection();
            // Looking DBVERSION up in the metadata first lets a new, empty database answer -1
            // instead of a query error.
            try (ResultSet tables = connection.getMetaData().getTables(null, null, "DBVERSION", null))
            {
                if (!tables.next())
                {
                    return -1;
                }
            }
            try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery("SELECT MAX(VERSION) FROM DBVERSION"))
            {
                // MAX returns NULL on an empty table, which also answers -1.
                return rs.next() && rs.getObject(1) != null ? rs.getInt(1) : -1;
            }
        }
        catch (SQLException e)
        {
            setDataSourceError(e);
            return -1;
        }
    }

    @Override
    public boolean isDataSourceInitialized()
    {
        return getSchemaVersion() >= 0;
    }

    @Override
    public boolean isDataSourceUpdateAvailable()
    {
        int version = getSchemaVersion();
        // For example, a stored 25 against 27 statements means an update is available and applies
        // statements 25 and 26.
        return version >= 0 && version < SCHEMA.length;
    }

    @Override
    public void initDataSource(IProgressMonitor p_monitor, int p_totalWork)
    {
        // Runs every statement from the first. If any table already exists, its CREATE fails, the
        // remaining statements are skipped and DBVERSION is not written.
        applySchema(0);
        // One fifth goes to the schema and one to each of the four imports. The integer-division
        // remainder is never reported: 103 gives 20 per step, and 3 stay unreported.
        int part = p_totalWork / 5;
        p_monitor.worked(part);
        initPostalCodes(p_monitor, part);
        initLocalServices(p_monitor, part);
        initInternationalRouting(p_monitor, part);
        initDeliveryDays(p_monitor, part);
    }

    @Override
    public void updateDataSource(IProgressMonitor p_monitor, int p_totalWork)
    {
        // A -1 (no DBVERSION, or an error) becomes 0, so every statement runs. Progress is
        // reported in one step at the end.
        applySchema(Math.max(getSchemaVersion(), 0));
        p_monitor.worked(p_totalWork);
    }

    private void applySchema(int p_from)
    {
        // Runs in autocommit, so each statement is kept as soon as it succeeds. If statement i
        // fails, the earlier ones stay applied, but DBVERSION keeps its old value and the next
        // update starts from that value again.
        try (Statement statement = getConnection().createStatement())
        {
            for (int i = p_from; i < SCHEMA.length; i++)
            {
                statement.executeUpdate(SCHEMA[i]);
            }
            // Only one row is kept. It holds the statement count, not the index of the last
            // statement.
            statement.executeUpdate("DELETE FROM DBVERSION");
            statement.executeUpdate("INSERT INTO DBVERSION VALUES (" + SCHEMA.length + ")");
        }
        catch (SQLException e)
        {
            setDataSourceError(e);
        }
    }

    private boolean isTableFilled(String p_table)
    {
        // Any failure answers false after being recorded, the same as an empty table.
        try (Statement statement = getConnection().createStatement(); ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM " + p_table))
        {
            return rs.next() && rs.getInt(1) > 0;
        }
        catch (SQLException e)
        {
            setDataSourceError(e);
            return false;
        }
    }

    @Override
    public boolean isPostalCodesTableInitialized()
    {
        return isTableFilled("POSTALCODE");
    }

    @Override
    public boolean isLocalServicesInitialized()
    {
        return isTableFilled("LOCALSERVICE");
    }

    @Override
    public boolean isInternationalRoutingInitialized()
    {
        return isTableFilled("INTLROUTING");
    }

    @Override
    public boolean isDeliveryDaysTableInitialized()
    {
        return isTableFilled("DELIVERYDAYS");
    }

    /** Replaces the content of a table with the reader's records, in one transaction. */
    private void importRecords(String p_table, AbstractUNLReader p_reader, IProgressMonitor p_monitor, int p_totalWork)
    {
        List<String[]> records = p_reader.getRecords();
        // The number of placeholders comes from the first record, and every record is read up to
        // that many fields.
        int fields = records.isEmpty() ? 0 : records.get(0).length;
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(p_table).append(" VALUES (");
        for (int i = 0; i < fields; i++)
        {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(')');
        // Holds the instance lock for the whole import, so the synchronized methods that share
        // this connection wait until autocommit is on again.
        synchronized (this)
        {
            try
            {
                Connection connection = getConnection();
                connection.setAutoCommit(false);
                try (Statement delete = connection.createStatement(); PreparedStatement insert = connection.prepareStatement(sql.toString()))
                {
                    // The delete is part of the transaction, so a rollback restores the previous
                    // rows.
                    delete.executeUpdate("DELETE FROM " + p_table);
                    int done = 0;
                    int reported = 0;
                    for (String[] record : records)
                    {
                        for (int i = 0; i < fields; i++)
                        {
                            insert.setString(i + 1, record[i]);
                        }
                        insert.addBatch();
                        done++;
                        // Sends a batch every 500 records and once more at the last record. With
                        // 1203 records, batches go at 500, 1000 and 1203.
                        if (done % 500 == 0 || done == records.size())
                        {
                            insert.executeBatch();
                        }
                        // The product is computed in long so large work totals cannot overflow.
                        // Reporting only the difference makes the steps add up to exactly
                        // p_totalWork. For example, with 20 units and 1203 records, record 601
                        // brings the total to 9. With no records the loop never runs, so there is
                        // no division by zero.
                        int work = (int) ((long) p_totalWork * done / records.size());
                        p_monitor.worked(work - reported);
                        reported = work;
                    }
                    connection.commit();
                }
                catch (SQLException e)
                {
                    // The rollback undoes the delete and any batches already sent. Rethrowing lets
                    // the outer catch record the error, and the finally block turns autocommit
                    // back on either way.
                    connection.rollback();
                    throw e;
                }
                finally
                {
                    connection.setAutoCommit(true);
                }
            }
            catch (SQLException e)
            {
                setDataSourceError(e);
            }
        }
    }

    /** Reads a shipped UNL file (resource <code>data/</code>) into its reader. */
    private interface IShippedReader
    {
        /**
         * Has the shape of a reader constructor that takes a stream, so UNLPlzrReader::new and its
         * siblings can be passed in.
         */
        AbstractUNLReader read(InputStream p_stream) throws IOException;
    }

    /** Imports the shipped UNL file into the table; a missing or unreadable file is logged. */
    private void importShipped(String p_fileName, String p_table, IShippedReader p_reader, IProgressMonitor p_monitor, int p_totalWork)
    {
        // Looked up through the class loader under data/. When the resource is absent, the table
        // is left unchanged, the error is only logged, and this part's progress is never reported.
        try (InputStream stream = DerbyDataSource.class.getClassLoader().getResourceAsStream("data/" + p_fileName))
        {
            if (stream == null)
            {
                throw new IOException("data/" + p_fileName + " is missing");
            }
            importRecords(p_table, p_reader.read(stream), p_monitor, p_totalWork);
        }
        catch (IOException e)
        {
            AppUtils.getLogger().logException(e);
        }
    }

    @Override
    public void initPostalCodes(IProgressMonitor p_monitor, int p_totalWork)
    {
        importShipped("plzr_1.unl", "POSTALCODE", UNLPlzrReader::new, p_monitor, p_totalWork);
    }

    /**
     * Each overload that takes a reader skips the resource lookup and replaces the same table with
     * that reader's records.
     */
    @Override
    public void initPostalCodes(UNLPlzrReader p_reader, IProgressMonitor p_monitor, int p_totalWork)
    {
        importRecords("POSTALCODE", p_reader, p_monitor, p_totalWork);
    }

    @Override
    public void initLocalServices(IProgressMonitor p_monitor, int p_totalWork)
    {
        importShipped("svcz_1.unl", "LOCALSERVICE", UNLSvczReader::new, p_monitor, p_totalWork);
    }

    @Override
    public void initLocalServices(UNLSvczReader p_reader, IProgressMonitor p_monitor, int p_totalWork)
    {
        importRecords("LOCALSERVICE", p_reader, p_monitor, p_totalWork);
    }

    @Override
    public void initInternationalRouting(IProgressMonitor p_monitor, int p_totalWork)
    {
        importShipped("lanx_1.unl", "INTLROUTING", UNLInternationalRoutingReader::new, p_monitor, p_totalWork);
    }

    @Override
    public void initInternationalRouting(UNLInternationalRoutingReader p_reader, IProgressMonitor p_monitor, int p_totalWork)
    {
        importRecords("INTLROUTING", p_reader, p_monitor, p_totalWork);
    }

    @Override
    public void initDeliveryDays(IProgressMonitor p_monitor, int p_totalWork)
    {
        importShipped("deliveryDaysByZIP.unl", "DELIVERYDAYS", UNLDeliveryDaysReader::new, p_monitor, p_totalWork);
    }

    @Override
    public void initDeliveryDays(UNLDeliveryDaysReader p_reader, IProgressMonitor p_monitor, int p_totalWork)
    {
        importRecords("DELIVERYDAYS", p_reader, p_monitor, p_totalWork);
    }
}
