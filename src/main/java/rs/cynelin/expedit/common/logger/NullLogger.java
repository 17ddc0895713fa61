package rs.cynelin.expedit.common.logger;


// class
public class NullLogger implements ISysLogger {
    public NullLogger() {  }
    public void logException(Throwable exception) {  }
    public void logError(String message) {  }
    public void logError(String message, boolean p2) {  }
    public void logWarning(String message) {  }
    public void logWarning(String message, boolean p2) {  }
    public void logInfo(String message, boolean p2) {  }
    public void logDebugInfo(Class<?> source, String title, String message) {  }
    public void logDebugInfo(String source, String title, String message) {  }
}
