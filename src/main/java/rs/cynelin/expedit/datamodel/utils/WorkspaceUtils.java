package rs.cynelin.expedit.datamodel.utils;

import rs.cynelin.expedit.datamodel.types.ECustomer;

// class (static utility)
public class WorkspaceUtils {
    public static boolean isConfiguredFor(Object p1, ECustomer customer) { return false; }
    public static java.io.File getAllUsersDataFolder() { return null; }
    public static java.io.File getDatabasesFolder() { return null; }
    public static String getRootFolderQuiet() { return null; }
    public static boolean isCloneInstance() { return false; }
}
