package rs.cynelin.expedit.common.gui.utils;


// class
public class ExternalUtils {
    public ExternalUtils() {  }
    public void openMailWindows(String to, String subject, String body, Object p4) {  }
}
