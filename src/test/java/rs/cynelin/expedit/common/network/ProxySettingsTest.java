/*
 * Drives the ProxySettings singleton through setProxy and checks the result both in the JVM's
 * system properties and in the SYSVARS map that getProxySettings returns. Both tests share the one
 * instance and the JVM-wide properties. The second test therefore first sets a valid proxy and
 * then an invalid one, proving that the invalid call clears what the valid one left.
 */
package rs.cynelin.expedit.common.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.types.SYSVARS;

/**
 * The proxy form's rules: a valid proxy applies to the whole JVM, an invalid one leaves none.
 */
public class ProxySettingsTest
{
    @Test
    void validProxyAppliesToTheJvmAndItsSysvars()
    {
        final ProxySettings settings = ProxySettings.getInstance();
        settings.setProxy("127.0.0.1", "3128", "ana", "x");

        assertTrue(settings.isProxyEnabled());
        // The host is read under https and the port under http, so one call sets both schemes.
        assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
        assertEquals("3128", System.getProperty("http.proxyPort"));
        assertEquals("3128", settings.getProxySettings().get(SYSVARS.PROXY_PORT));
        assertEquals("ana", settings.getProxySettings().get(SYSVARS.PROXY_USERNAME));
    }

    @Test
    void invalidPortLeavesNoProxy()
    {
        final ProxySettings settings = ProxySettings.getInstance();
        settings.setProxy("127.0.0.1", "3128", "", "");
        // "80x" is not a number, so the proxy is dropped entirely: the stored host becomes an
        // empty string rather than null.
        settings.setProxy("127.0.0.1", "80x", "", "");

        assertFalse(settings.isProxyEnabled());
        assertNull(System.getProperty("http.proxyHost"));
        assertEquals("", settings.getProxySettings().get(SYSVARS.PROXY_HOST));
    }
}
