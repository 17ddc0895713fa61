package rs.cynelin.expedit.datamodel.utils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/**
 * The workspace (the Eclipse instance area, <code>-data</code>): settings, licence, databases and users' data.
 * Outside a running platform (tests) it is the folder of the system property <code>expedit.workspace</code>.
 */
public class WorkspaceUtils
{
    public static final String WORKSPACE_PROPERTY = "expedit.workspace";
    private static final String WORKSPACE_ID_FILE = ".workspace";

    public static boolean isConfiguredFor(Object p_context, ECustomer p_customer)
    {
        return AppConfiguration.getInstance().getCustomer() == p_customer;
    }

    public static File getRootFolder()
    {
        if (Platform.isRunning() && Platform.getInstanceLocation() != null && Platform.getInstanceLocation().getURL() != null)
        {
            URL url = Platform.getInstanceLocation().getURL();
            return new File(url.getFile());
        }
        return new File(System.getProperty(WORKSPACE_PROPERTY, System.getProperty("user.dir")));
    }

    public static String getRootFolderQuiet()
    {
        try
        {
            return getRootFolder().getAbsolutePath();
        }
        catch (Exception e)
        {
            return "";
        }
    }

    public static File getAllUsersDataFolder()
    {
        return new File(getRootFolder(), "users");
    }

    public static File getDatabasesFolder()
    {
        return new File(getRootFolder(), "databases");
    }

    /**
     * A workspace remembers the folder it was created in; found in another folder, it is a copy of another one.
     */
    public static boolean isCloneInstance()
    {
        File idFile = new File(getRootFolder(), WORKSPACE_ID_FILE);
        String path = getRootFolder().getAbsolutePath();
        try
        {
            if (!idFile.exists())
            {
                FileUtils.writeStringToFile(idFile, path, StandardCharsets.UTF_8);
                return false;
            }
            return !FileUtils.readFileToString(idFile, StandardCharsets.UTF_8).trim().equals(path);
        }
        catch (IOException e)
        {
            return false;
        }
    }
}
