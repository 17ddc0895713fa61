package rs.cynelin.expedit.common;

import rs.cynelin.expedit.common.logger.ISysLogger;

// class (static utility)
public class AppUtils {
    public static String APPLICATION_TITLE;
    public static ISysLogger getLogger() { return null; }
    public static void setLogger(ISysLogger logger) {  }
    public static void setAdminLogger(ISysLogger logger) {  }
    public static void setApplicationType(EApplicationType type) {  }
    public static boolean isClient() { return false; }
    public static org.osgi.framework.Version getVersion() { return null; }
    public static String getVersionAsString(boolean p1, boolean p2) { return null; }
    public static void setDefaultPrinter(String printerName) {  }
}
