/*
 * Implements every ISysLogger method as a no-op, so callers can log without conditions where no
 * entry, not even an exception, should be kept.
 */
package rs.cynelin.expedit.common.logger;

/**
 * A log that keeps nothing.
 */
public class NullLogger implements ISysLogger
{
    public void logException(Throwable exception)
    {
    }

    public void logError(String message)
    {
    }

    public void logError(String message, boolean echo)
    {
    }

    public void logWarning(String message)
    {
    }

    public void logWarning(String message, boolean echo)
    {
    }

    public void logInfo(String message, boolean echo)
    {
    }

    public void logDebugInfo(Class<?> source, String title, String message)
    {
    }

    public void logDebugInfo(String source, String title, String message)
    {
    }
}
