package rs.cynelin.expedit.common.logger;

/**
 * The program's log. The boolean arguments ask for the entry to be echoed on the console as well.
 */
public interface ISysLogger
{
    void logException(Throwable exception);

    void logError(String message);

    void logError(String message, boolean echo);

    void logWarning(String message);

    void logWarning(String message, boolean echo);

    void logInfo(String message, boolean echo);

    void logDebugInfo(Class<?> source, String title, String message);

    void logDebugInfo(String source, String title, String message);
}
