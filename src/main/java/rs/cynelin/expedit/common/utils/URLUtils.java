/*
 * Wraps HttpURLConnection to read text, download with progress and upload with PUT. All three go
 * through the private open, which sets the timeouts, so the proxy properties and default
 * Authenticator in force at that moment apply. Each of them disconnects in a finally block.
 * unpackArchive works only on a local zip file.
 */
package rs.cynelin.expedit.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Reads, downloads and uploads online resources over HTTP(S), through the proxy the JVM is set to, and unpacks zip files.
 */
public class URLUtils
{
    private static final int TIMEOUT_MS = 30000;

    /**
     * @return the lines of the resource joined with line feeds, without a trailing one
     */
    public static String readURLtoString(String p_url) throws IOException
    {
        // readLine strips each line break, whether \n, \r\n or \r, so the joined result always
        // uses \n.
        return String.join("\n", readURLtoStrings(p_url));
    }

    public static List<String> readURLtoStrings(String p_url) throws IOException
    {
        return readURLtoStrings(p_url, StandardCharsets.UTF_8.name());
    }

    public static List<String> readURLtoStrings(String p_url, String p_charset) throws IOException
    {
        HttpURLConnection connection = open(p_url);
        // The request goes out at getInputStream, and an HTTP error status makes that call throw
        // an IOException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), p_charset)))
        {
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null)
            {
                lines.add(line);
            }
            return lines;
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * Downloads the resource into <code>p_target</code>, reporting <code>p_totalWork</code> units on the monitor
     * in proportion to the bytes received when the length is known.
     */
    public static void downloadFile(String p_url, File p_target, IProgressMonitor p_monitor, int p_totalWork, String p_taskName) throws IOException
    {
        HttpURLConnection connection = open(p_url);
        // The task begins before any byte arrives; on failure the finally block still ends it with
        // done().
        p_monitor.beginTask(p_taskName, p_totalWork);
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(p_target))
        {
            // The length is -1 when the server sends none; then no progress is reported along the
            // way and the monitor only reaches done().
            long length = connection.getContentLengthLong();
            long received = 0;
            int reported = 0;
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, count);
                received += count;
                if (length > 0)
                {
                    // Progress is cumulative: with 100 units and 1000 bytes, 250 bytes received
                    // gives 25, reported as 25, then 500 gives 50, reported as 25 more.
                    // Multiplying in long before dividing keeps large files from overflowing.
                    int done = (int) (received * p_totalWork / length);
                    p_monitor.worked(done - reported);
                    reported = done;
                }
            }
        }
        finally
        {
            p_monitor.done();
            connection.disconnect();
        }
    }

    /**
     * Unpacks every entry of the zip file under <code>p_targetFolder</code>, keeping the entries' folders.
     *
     * @throws IOException also for an entry whose name leads out of the folder
     */
    public static void unpackArchive(File p_zipFile, File p_targetFolder) throws IOException
    {
        try (ZipFile zip = new ZipFile(p_zipFile))
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry entry = entries.nextElement();
                File target = new File(p_targetFolder, entry.getName());
                // Canonical paths resolve .. and links in the entry name, and the appended
                // separator keeps a sibling folder such as out2 from passing for out.
                if (!target.getCanonicalPath().startsWith(p_targetFolder.getCanonicalPath() + File.separator))
                {
                    throw new IOException("Entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory())
                {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here as well, because an archive need not hold entries
                // for its folders.
                target.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry))
                {
                    // Without copy options, Files.copy throws if the target file already exists.
                    Files.copy(in, target.toPath());
                }
            }
        }
    }

    /**
     * Sends the file's bytes with HTTP PUT.
     *
     * @throws IOException also when the server does not answer 2xx
     */
    public static void uploadFile(String p_url, File p_file) throws IOException
    {
        HttpURLConnection connection = open(p_url);
        try
        {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            // Fixed-length streaming sends Content-Length from the file size without buffering the
            // body in memory, so the file must not change size while it is sent.
            connection.setFixedLengthStreamingMode(p_file.length());
            try (OutputStream out = connection.getOutputStream())
            {
                Files.copy(p_file.toPath(), out);
            }
            int code = connection.getResponseCode();
            // Integer division groups the status by hundreds: 204 gives 2 and passes, 404 gives 4
            // and throws.
            if (code / 100 != 2)
            {
                throw new IOException(String.format("HTTP %d: %s", code, p_url));
            }
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String p_url) throws IOException
    {
        // The cast holds for http and https URLs, and any other scheme makes it throw
        // ClassCastException. Nothing is sent until the caller reads or writes.
        HttpURLConnection connection = (HttpURLConnection) new URL(p_url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
