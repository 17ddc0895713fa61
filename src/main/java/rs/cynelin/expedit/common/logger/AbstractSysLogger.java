package rs.cynelin.expedit.common.logger;


// abstract class
public abstract class AbstractSysLogger implements ISysLogger {
    public AbstractSysLogger(String logFileName) {  }
    abstract protected void createDbLogEntry(ELogEntryType logType, java.util.Calendar logStamp, String message);
    public void logException(Throwable exception) {  }
    public void logError(String message) {  }
    public void logError(String message, boolean p2) {  }
    public void logWarning(String message) {  }
    public void logWarning(String message, boolean p2) {  }
    public void logInfo(String message, boolean p2) {  }
    public void logDebugInfo(Class<?> source, String title, String message) {  }
    public void logDebugInfo(String source, String title, String message) {  }
}
