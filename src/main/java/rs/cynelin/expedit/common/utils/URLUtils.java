package rs.cynelin.expedit.common.utils;


// class (static utility)
public class URLUtils {
    public static String readURLtoString(String url) throws java.io.IOException { return null; }
    public static java.util.List<String> readURLtoStrings(String url) throws java.io.IOException { return null; }
    public static java.util.List<String> readURLtoStrings(String url, String charset) throws java.io.IOException { return null; }
    public static void downloadFile(String url, java.io.File target, org.eclipse.core.runtime.IProgressMonitor monitor, int totalWork, String taskName) throws java.io.IOException {  }
    public static void unpackArchive(java.io.File zipFile, java.io.File targetFolder) throws java.io.IOException {  }
}
