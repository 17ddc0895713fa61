package rs.cynelin.expedit.common.logger;


// interface
public interface ISysLogger {
    void logException(Throwable exception);
    void logError(String message);
    void logError(String message, boolean p2);
    void logWarning(String message);
    void logWarning(String message, boolean p2);
    void logInfo(String message, boolean p2);
    void logDebugInfo(Class<?> source, String title, String message);
    void logDebugInfo(String source, String title, String message);
}
