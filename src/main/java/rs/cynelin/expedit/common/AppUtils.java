package rs.cynelin.expedit.common;

import java.io.InputStream;
import java.util.Calendar;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.logger.AbstractSysLogger;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.logger.ISysLogger;

/**
 * Application-wide state: type, title, version, loggers and the default printer.
 */
public class AppUtils
{
    public static final String APPLICATION_TITLE = "Expedit";

    private static ISysLogger m_logger = null;
    private static ISysLogger m_adminLogger = null;
    private static EApplicationType m_applicationType = EApplicationType.CLIENT;
    private static String m_defaultPrinter = null;

    public static synchronized ISysLogger getLogger()
    {
        if (m_logger == null)
        {
            m_logger = new AbstractSysLogger("expedit.log")
            {
                @Override
                protected void createDbLogEntry(ELogEntryType logType, Calendar logStamp, String message)
                {
                }
            };
        }
        return m_logger;
    }

    public static synchronized void setLogger(ISysLogger p_logger)
    {
        m_logger = p_logger;
    }

    public static void setAdminLogger(ISysLogger p_logger)
    {
        m_adminLogger = p_logger;
    }

    public static void setApplicationType(EApplicationType p_type)
    {
        m_applicationType = p_type;
    }

    public static boolean isClient()
    {
        return m_applicationType == EApplicationType.CLIENT;
    }

    /**
     * The plug-in's version: from the running bundle, else from its manifest on the class path.
     */
    public static Version getVersion()
    {
        Bundle bundle = FrameworkUtil.getBundle(AppUtils.class);
        if (bundle != null)
        {
            return bundle.getVersion();
        }
        try (InputStream in = AppUtils.class.getResourceAsStream("/META-INF/MANIFEST.MF"))
        {
            return Version.parseVersion(new Manifest(in).getMainAttributes().getValue("Bundle-Version"));
        }
        catch (Exception e)
        {
            return Version.emptyVersion;
        }
    }

    /**
     * @param p_withMicro with the third number
     * @param p_withQualifier with the qualifier, when there is one
     */
    public static String getVersionAsString(boolean p_withMicro, boolean p_withQualifier)
    {
        Version version = getVersion();
        StringBuilder text = new StringBuilder().append(version.getMajor()).append('.').append(version.getMinor());
        if (p_withMicro)
        {
            text.append('.').append(version.getMicro());
        }
        if (p_withQualifier && version.getQualifier().length() > 0)
        {
            text.append('.').append(version.getQualifier());
        }
        return text.toString();
    }

    public static void setDefaultPrinter(String p_printerName)
    {
        m_defaultPrinter = p_printerName;
    }

    /** The printer stickers are printed on (set by InitFOPJob), null when there is none. */
    public static String getDefaultPrinter()
    {
        return m_defaultPrinter;
    }
}
