/*
 * Checks that pages bundled with the program load by name with the version filled in. It also
 * checks that fetchPage goes through the JVM's HTTP proxy settings and puts a base tag in front of
 * the page.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import rs.cynelin.expedit.common.AppUtils;

class SimpleBrowserViewTest
{
    @Test
    void shippedPagesCarryTheVersion()
    {
        String news = SimpleBrowserView.loadPage("news.html");
        // The ${version} placeholder is replaced by the program's version string.
        assertFalse(news.contains("${version}"));
        assertTrue(news.contains(String.valueOf(AppUtils.getVersionAsString(true, true))));
        assertTrue(SimpleBrowserView.loadPage("help.html").contains("<body"));
        assertNull(SimpleBrowserView.loadPage("simplebrowser.html"));
    }

    @Test
    void pageIsFetchedThroughTheProgramsProxy() throws Exception
    {
        // A local HTTP server on a free port plays the proxy and echoes the Host header it
        // received, showing that the page was asked for through it.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange ->
        {
            byte[] body = ("<p>" + exchange.getRequestHeaders().getFirst("Host") + "</p>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        // JVM-wide proxy properties that fetchPage is expected to honour.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try
        {
            // The fetched body is prefixed with a base tag for the requested URL, so its relative
            // links resolve against the original page.
            assertEquals("<base href=\"http://faq.example/a/faq.php\"><p>faq.example</p>", SimpleBrowserView.fetchPage("http://faq.example/a/faq.php"));
        }
        finally
        {
            // Stopped in finally so that the port is released even when the assertion fails.
            proxy.stop(0);
        }
    }
}
