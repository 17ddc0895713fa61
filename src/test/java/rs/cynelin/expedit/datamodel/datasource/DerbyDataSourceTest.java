/*
 * Runs the embedded data source through its life cycle on a fresh Serbian workspace. Starting
 * creates the database folder, initialising imports the shipped postal data, the optimizer
 * compresses it, and an update restores what an older version lacks. The steps build on each other
 * in one test, and the data source is stopped once after all tests.
 */
package rs.cynelin.expedit.datamodel.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.gui.utils.DBOptimizer;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The embedded database is created in the workspace, the shipped postal data imported, compressed, the schema updated.
 */
public class DerbyDataSourceTest
{
    @BeforeAll
    public static void setUpWorkspace() throws Exception
    {
        Path workspace = Files.createTempDirectory("expedit-ws");
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        Files.write(workspace.resolve("expedit.properties"), "country=RS\ncustomer=CITY_EXPRESS_SERBIA\n".getBytes(StandardCharsets.UTF_8));
        // Chosen before the first getDataSource call, so the embedded Derby source is the one
        // created.
        DataSourceManager.setDataSourceType(DataSourceManager.DataSourceType.DERBY_EMBEDDED);
    }

    @AfterAll
    public static void stop()
    {
        DataSourceManager.getDataSource().stopDataSource();
    }

    @Test
    public void createsDatabaseAndImportsShippedData() throws Exception
    {
        IDataSource dataSource = DataSourceManager.getDataSource();
        dataSource.startDataSource();
        assertFalse(dataSource.isDataSourceErrorOccured());
        assertTrue(new File(WorkspaceUtils.getDatabasesFolder(), "expedit").isDirectory());
        // The database exists after start but holds no data until initDataSource runs.
        assertFalse(dataSource.isDataSourceInitialized());

        dataSource.initDataSource(new NullProgressMonitor(), 1000);

        assertTrue(dataSource.isDataSourceInitialized());
        assertFalse(dataSource.isDataSourceUpdateAvailable());
        assertTrue(dataSource.isPostalCodesTableInitialized());
        assertTrue(dataSource.isLocalServicesInitialized());
        assertTrue(dataSource.isInternationalRoutingInitialized());
        assertTrue(dataSource.isDeliveryDaysTableInitialized());
        assertEquals(33, PostalCode.getPostalCodes().size());
        // The city is matched regardless of case: NIŠ finds the stored Niš. Beograd is not under
        // 18000 and gives null.
        assertEquals("Niš", PostalCode.getPostalCode("18000", "NIŠ").getCity());
        assertNull(PostalCode.getPostalCode("18000", "Beograd"));
        new DBOptimizer().run(new NullProgressMonitor());

        // a database of an older program version: the missing statement is applied
        try (Statement statement = dataSource.getConnection().createStatement())
        {
            // Dropping the index and lowering the stored version by one makes the database look
            // like one from the previous version, so an update becomes available.
            statement.executeUpdate("DROP INDEX IDX_PARCEL");
            statement.executeUpdate("UPDATE DBVERSION SET VERSION = VERSION - 1");
        }
        assertTrue(dataSource.isDataSourceUpdateAvailable());
        dataSource.updateDataSource(new NullProgressMonitor(), 1000);
        assertFalse(dataSource.isDataSourceUpdateAvailable());
        try (Statement statement = dataSource.getConnection().createStatement())
        {
            // This second drop can succeed only because the update created IDX_PARCEL again.
            statement.executeUpdate("DROP INDEX IDX_PARCEL");
        }
        assertFalse(dataSource.isDataSourceErrorOccured());
    }
}
