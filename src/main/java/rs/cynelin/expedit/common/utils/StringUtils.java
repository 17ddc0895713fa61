package rs.cynelin.expedit.common.utils;


// class (static utility)
public class StringUtils {
    public static String unicodeToAscii(String text) { return null; }
    public static String unicodeToAscii(String text, boolean p2, boolean p3) { return null; }
    public static java.util.List<String> splitAsList(String line, String separator, boolean p3, boolean p4) { return null; }
    public static String excludeWhitespaces(String text) { return null; }
}
