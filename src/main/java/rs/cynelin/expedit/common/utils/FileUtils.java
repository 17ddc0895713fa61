package rs.cynelin.expedit.common.utils;


// class (static utility)
public class FileUtils {
    public static String getChecksum(java.io.File file) throws java.io.IOException { return null; }
}
