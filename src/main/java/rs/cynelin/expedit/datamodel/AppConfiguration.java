/*
 * Loads expedit.properties from the workspace root once, through the lazily created singleton, and
 * serves typed settings from it. Loading also calls the country, customer and GUI-format getters.
 * Any exception there or while reading the file marks the configuration invalid but keeps whatever
 * was loaded. Getters read the in-memory properties, and only resetReinitializePostalCodes writes
 * back to the file.
 */
package rs.cynelin.expedit.datamodel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The settings file <code>expedit.properties</code> in the workspace.
 */
public class AppConfiguration
{
    public static final String FILE_NAME = "expedit.properties";
    private static final String REINITIALIZE_POSTAL_CODES = "reinitializePostalCodes";

    private static AppConfiguration m_instance = null;

    private final Properties m_properties = new Properties();
    private boolean m_valid = false;

    private AppConfiguration()
    {
        try (InputStream in = new FileInputStream(getFile()))
        {
            m_properties.load(in);
            // Called only to see whether they throw: for instance, a missing customer key gives
            // valueOf(""), which throws, so m_valid stays false.
            getDefaultCountryCode();
            getCustomer();
            getGuiFormat();
            m_valid = true;
        }
        catch (Exception e)
        {
            m_valid = false;
        }
    }

    public static synchronized AppConfiguration getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new AppConfiguration();
        }
        return m_instance;
    }

    private static File getFile()
    {
        return new File(WorkspaceUtils.getRootFolder(), FILE_NAME);
    }

    private boolean getFlag(String p_key)
    {
        // A missing key reads as false; only "true" in any letter case, after trimming, counts as
        // set.
        return Boolean.parseBoolean(m_properties.getProperty(p_key, "false").trim());
    }

    public String getProperty(String p_key, String p_default)
    {
        return m_properties.getProperty(p_key, p_default).trim();
    }

    public boolean isConfigurationValid()
    {
        return m_valid;
    }

    public boolean isNetworkMode()
    {
        return getFlag("network.mode");
    }

    public boolean isDebugMode()
    {
        return getFlag("debug.mode");
    }

    public boolean isDebugModeAllowFakeNumberRanges()
    {
        return getFlag("debug.allowFakeNumberRanges");
    }

    public boolean isSudoNaive()
    {
        return getFlag("sudoNaive");
    }

    public boolean checkNetworkAvailability()
    {
        // Unlike getFlag, this setting defaults to true when absent.
        return Boolean.parseBoolean(m_properties.getProperty("checkNetworkAvailability", "true").trim());
    }

    public boolean isReinitializePostalCodesSet()
    {
        return getFlag(REINITIALIZE_POSTAL_CODES);
    }

    public void resetReinitializePostalCodes()
    {
        // The in-memory flag is cleared first, so this run reads false even if the write below
        // fails.
        m_properties.setProperty(REINITIALIZE_POSTAL_CODES, "false");
        try (OutputStream out = new FileOutputStream(getFile()))
        {
            // Properties.store rewrites the whole file from the loaded keys, so the file's own
            // comments and key order are lost.
            m_properties.store(out, null);
        }
        catch (IOException e)
        {
            // the flag stays set in the file
        }
    }

    public ECountryCode getDefaultCountryCode()
    {
        return ECountryCode.getCountryByAbbrevCode(m_properties.getProperty("country"));
    }

    public ECustomer getCustomer()
    {
        return ECustomer.valueOf(m_properties.getProperty("customer", "").trim());
    }

    public EGUIFormat getGuiFormat()
    {
        // Defaults to NORMAL when unset; a value that is not a constant name throws
        // IllegalArgumentException.
        return EGUIFormat.valueOf(m_properties.getProperty("gui.format", EGUIFormat.NORMAL.name()).trim());
    }

    public ClientAppConfiguration getClientAppConfiguration()
    {
        // Each call wraps the same Properties object, so the client view reflects later changes
        // such as the reset flag.
        return new ClientAppConfiguration(m_properties);
    }
}
