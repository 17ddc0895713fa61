/*
 * Reads the client settings, with a default for each key, from the Properties object it shares
 * with AppConfiguration; the package-private constructor lets it be created only from within its
 * package.
 */
package rs.cynelin.expedit.datamodel;

import java.util.Properties;

/**
 * The client section (<code>client.*</code>) of the settings file.
 */
public class ClientAppConfiguration
{
    private final Properties m_properties;

    ClientAppConfiguration(Properties p_properties)
    {
        m_properties = p_properties;
    }

    public boolean getCheckCloneWS()
    {
        return Boolean.parseBoolean(m_properties.getProperty("client.checkCloneWS", "true"));
    }

    public int getAutoImportCheckFolderIntervalMS()
    {
        // The interval is in milliseconds, 60000 when unset; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(m_properties.getProperty("client.autoImportCheckFolderIntervalMS", "60000").trim());
    }

    public String getAutoImportFolder()
    {
        return m_properties.getProperty("client.autoImportFolder", "").trim();
    }

    public boolean getAutoImportPrintManually()
    {
        return Boolean.parseBoolean(m_properties.getProperty("client.autoImportPrintManually", "false"));
    }
}
