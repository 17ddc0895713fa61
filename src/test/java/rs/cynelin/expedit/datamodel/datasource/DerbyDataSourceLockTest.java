/*
 * Opens the workspace database with a second copy of Derby loaded in its own class loader. It then
 * starts the program's data source on the same database and expects an error flagged as another
 * running instance. The other connection stays open through the check, so the database is still
 * booted elsewhere when startDataSource runs.
 */
package rs.cynelin.expedit.datamodel.datasource;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * A database already booted by another Derby (here: one in a second class loader) is "another instance".
 */
public class DerbyDataSourceLockTest
{
    @Test
    public void detectsDatabaseBootedElsewhere() throws Exception
    {
        Path workspace = Files.createTempDirectory("expedit-ws");
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        URL[] derbyJars = new URL[3];
        String[] classes = { "org.apache.derby.jdbc.EmbeddedDriver", "org.apache.derby.impl.jdbc.EmbedConnection", "org.apache.derby.shared.common.error.StandardException" };
        for (int i = 0; i < classes.length; i++)
        {
            // Each class gives the location of the jar it was loaded from, so the three classes
            // name the Derby jars to load again.
            derbyJars[i] = Class.forName(classes[i]).getProtectionDomain().getCodeSource().getLocation();
        }
        // The platform class loader, as parent, does not hold Derby, so these classes are loaded
        // anew here instead of being shared with the program's Derby.
        try (URLClassLoader otherLoader = new URLClassLoader(derbyJars, ClassLoader.getPlatformClassLoader()))
        {
            Driver otherDerby = (Driver) otherLoader.loadClass("org.apache.derby.iapi.jdbc.AutoloadedDriver").getDeclaredConstructor().newInstance();
            // With create=true the other Derby creates the database if needed, so it boots the
            // files first.
            String url = "jdbc:derby:" + WorkspaceUtils.getDatabasesFolder().getAbsolutePath() + "/expedit;create=true";
            try (Connection other = otherDerby.connect(url, new Properties()))
            {
                IDataSource dataSource = DataSourceManager.getDataSource();
                dataSource.startDataSource();
                assertTrue(dataSource.isDataSourceErrorOccured());
                assertTrue(dataSource.isAnotherDataSourceInstanceIsRunning());
            }
        }
    }
}
