/*
 * Appends each entry as one line to a file in the workspace root, then hands it to the subclass's
 * createDbLogEntry. Every public method funnels into the one synchronized log method, which stamps
 * the time, formats the line and decides whether to echo it on the console. Exceptions are logged
 * with their full stack trace and are always echoed.
 */
package rs.cynelin.expedit.common.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Log written to a file in the workspace; subclasses may also keep the entries in a database.
 */
public abstract class AbstractSysLogger implements ISysLogger
{
    private final String m_logFileName;

    public AbstractSysLogger(String p_logFileName)
    {
        m_logFileName = p_logFileName;
    }

    /**
     * Called after the file write, even when that write failed, with the unformatted message and
     * the same stamp that the file line uses.
     */
    protected abstract void createDbLogEntry(ELogEntryType logType, Calendar logStamp, String message);

    private synchronized void log(ELogEntryType p_type, String p_message, boolean p_echo)
    {
        final Calendar stamp = Calendar.getInstance();
        // The type name is left-aligned in seven characters, the length of WARNING, so ERROR and
        // INFO get padded and the messages line up.
        final String line = String.format("%s %-7s %s", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(stamp.getTime()), p_type.name(), p_message);
        if (p_echo)
        {
            System.err.println(line);
        }
        // The file is resolved and opened in append mode for each entry, so nothing stays open
        // between entries.
        File file = new File(WorkspaceUtils.getRootFolder(), m_logFileName);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
        {
            writer.write(line);
            writer.write(System.lineSeparator());
        }
        catch (Exception e)
        {
            // When the file cannot be written, the line goes to standard error instead, so an
            // echoed entry then appears there twice.
            System.err.println(line);
        }
        createDbLogEntry(p_type, stamp, p_message);
    }

    public void logException(Throwable exception)
    {
        StringWriter trace = new StringWriter();
        exception.printStackTrace(new PrintWriter(trace));
        log(ELogEntryType.ERROR, trace.toString(), true);
    }

    public void logError(String message)
    {
        log(ELogEntryType.ERROR, message, false);
    }

    public void logError(String message, boolean echo)
    {
        log(ELogEntryType.ERROR, message, echo);
    }

    public void logWarning(String message)
    {
        log(ELogEntryType.WARNING, message, false);
    }

    public void logWarning(String message, boolean echo)
    {
        log(ELogEntryType.WARNING, message, echo);
    }

    public void logInfo(String message, boolean echo)
    {
        log(ELogEntryType.INFO, message, echo);
    }

    public void logDebugInfo(Class<?> source, String title, String message)
    {
        logDebugInfo(source.getSimpleName(), title, message);
    }

    public void logDebugInfo(String source, String title, String message)
    {
        log(ELogEntryType.INFO, String.format("[%s] %s: %s", source, title, message), false);
    }
}
