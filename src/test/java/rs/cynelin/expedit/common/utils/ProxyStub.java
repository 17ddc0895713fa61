package rs.cynelin.expedit.common.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpServer;

/**
 * Test HTTP proxy on 127.0.0.1 that the JVM is pointed at: GET answers the body put under "host/path"
 * (404 when none), PUT stores the request body there.
 */
public class ProxyStub
{
    public final Map<String, byte[]> m_content = new ConcurrentHashMap<>();

    public ProxyStub() throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange ->
        {
            String key = exchange.getRequestURI().getHost() + exchange.getRequestURI().getPath();
            if ("PUT".equals(exchange.getRequestMethod()))
            {
                m_content.put(key, exchange.getRequestBody().readAllBytes());
            }
            byte[] body = "PUT".equals(exchange.getRequestMethod()) ? new byte[0] : m_content.get(key);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                if (body != null)
                {
                    out.write(body);
                }
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
    }

    public void put(String p_hostAndPath, String p_text)
    {
        m_content.put(p_hostAndPath, p_text.getBytes(StandardCharsets.UTF_8));
    }
}
