// Stand-in of the courier's server and of its update sites: one loopback HTTP server that also answers as the program's HTTP proxy.
package rs.cynelin.expedit.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HexFormat;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Requests arrive in proxy (absolute) form or direct; they are dispatched by host. The courier's host
 * (<code>server.courier.example</code>, or any host not under <code>.example</code>) answers
 * <code>/expedit</code> (CourierServer) and <code>/alive</code>. Any other host answers from the data folder:
 * GET <code>http://host/path</code> = file <code>&lt;data&gt;/host/path</code> (a folder: its <code>index.html</code>; 404 when missing); a folder
 * holding <code>update/</code> also answers <code>update.zip</code>, <code>version.txt</code> and
 * <code>checksum.txt</code> computed from it; POST/PUT bodies are stored under
 * <code>&lt;data&gt;/received/host/path</code>; <code>.../ts.php</code> answers the Unix time in seconds.
 */
public class StubServer
{
    public static final String COURIER_HOST = "server.courier.example";

    private final File m_dataFolder;
    private final CourierServer m_courier;
    private final HttpServer m_server;

    public StubServer(int p_port, File p_dataFolder) throws IOException
    {
        m_dataFolder = p_dataFolder;
        m_courier = new CourierServer(p_dataFolder);
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), p_port), 0);
        m_server.createContext("/", this::handle);
        m_server.start();
    }

    /**
     * Arguments: port (0 = any free one), data folder (default <code>stubs/data</code>).
     */
    public static void main(String[] p_args) throws IOException
    {
        final int port = p_args.length > 0 ? Integer.parseInt(p_args[0]) : 0;
        final StubServer server = new StubServer(port, new File(p_args.length > 1 ? p_args[1] : "stubs/data"));
        System.out.println("STUB READY " + server.getPort());
    }

    public int getPort()
    {
        return m_server.getAddress().getPort();
    }

    public void stop()
    {
        m_server.stop(0);
    }

    private void handle(HttpExchange p_exchange) throws IOException
    {
        try
        {
            final URI uri = p_exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : p_exchange.getRequestHeaders().getFirst("Host");
            host = host.replaceFirst(":\\d+$", "");
            final String path = uri.getPath();
            final String method = p_exchange.getRequestMethod();
            final byte[] body = p_exchange.getRequestBody().readAllBytes();
            if (host.equals(COURIER_HOST) || !host.endsWith(".example"))
            {
                if (path.equals("/expedit") && method.equals("POST"))
                {
                    send(p_exchange, 200, m_courier.answer(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                }
                else
                {
                    send(p_exchange, path.equals("/alive") ? 200 : 404, "OK".getBytes(StandardCharsets.UTF_8));
                }
            }
            else if (method.equals("POST") || method.equals("PUT"))
            {
                final File target = new File(m_dataFolder, "received/" + host + path);
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), body);
                send(p_exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
            }
            else if (path.endsWith("/ts.php"))
            {
                send(p_exchange, 200, Long.toString(System.currentTimeMillis() / 1000).getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                final byte[] content = file(new File(m_dataFolder, host + path));
                send(p_exchange, content == null ? 404 : 200, content == null ? new byte[0] : content);
            }
        }
        catch (Exception e)
        {
            send(p_exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * @return the content of the file, or of the generated update file it names, null when there is none
     */
    private static byte[] file(File p_file) throws Exception
    {
        if (p_file.isDirectory())
        {
            return file(new File(p_file, "index.html"));
        }
        final File update = new File(p_file.getParentFile(), "update");
        if (update.isDirectory())
        {
            switch (p_file.getName())
            {
                case "update.zip":
                    return zip(update);
                case "checksum.txt":
                    return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(zip(update))).getBytes(StandardCharsets.UTF_8);
                case "version.txt":
                    long newest = 0;
                    for (File file : update.listFiles())
                    {
                        newest = Math.max(newest, file.lastModified());
                    }
                    final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    return ("1.0.0." + format.format(new Date(newest))).getBytes(StandardCharsets.UTF_8);
                default:
                    break;
            }
        }
        return p_file.isFile() ? Files.readAllBytes(p_file.toPath()) : null;
    }

    private static byte[] zip(File p_folder) throws IOException
    {
        final File[] files = p_folder.listFiles(File::isFile);
        Arrays.sort(files);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (File file : files)
            {
                final ZipEntry entry = new ZipEntry(file.getName());
                entry.setTime(file.lastModified());
                zip.putNextEntry(entry);
                try (InputStream in = Files.newInputStream(file.toPath()))
                {
                    in.transferTo(zip);
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange p_exchange, int p_status, byte[] p_body) throws IOException
    {
        if (p_exchange.getRequestMethod().equals("HEAD"))
        {
            // a HEAD answer names the length of the body it leaves out (LoginView_BA checks the banner so)
            p_exchange.getResponseHeaders().set("Content-Length", Integer.toString(p_body.length));
            p_exchange.sendResponseHeaders(p_status, -1);
            p_exchange.close();
            return;
        }
        p_exchange.sendResponseHeaders(p_status, p_body.length == 0 ? -1 : p_body.length);
        try (OutputStream out = p_exchange.getResponseBody())
        {
            out.write(p_body);
        }
    }
}
