package rs.cynelin.expedit.common.network;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.EnumMap;
import java.util.Map;

import rs.cynelin.expedit.common.types.SYSVARS;

/**
 * The program's internet connection and HTTP proxy, applied to the whole JVM (proxy system properties and
 * the default Authenticator) so every URL the program opens goes through it; persisted as SYSVARS.
 */
public class ProxySettings
{
    private static final String[] PROXY_PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    private static ProxySettings m_instance = null;

    private boolean m_initialized = false;
    private boolean m_hasInternetConnection = true;
    private String m_host = "";
    private int m_port = 0;
    private String m_username = "";
    private String m_password = "";

    /**
     * A proxy the JVM was started with (-Dhttp.proxyHost, -Dhttp.proxyPort) is taken as the program's proxy.
     */
    private ProxySettings()
    {
        if (System.getProperty("http.proxyHost") != null)
        {
            setProxy(System.getProperty("http.proxyHost"), System.getProperty("http.proxyPort"), "", "");
        }
    }

    public static synchronized ProxySettings getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new ProxySettings();
        }
        return m_instance;
    }

    /**
     * @return true once a proxy was set or unset (from the JVM's start options, or at start from the sysvars)
     */
    public boolean isInitialized()
    {
        return m_initialized;
    }

    public boolean hasInternetConnection()
    {
        return m_hasInternetConnection;
    }

    public void setHasInternetConnection(boolean p_hasConnection)
    {
        m_hasInternetConnection = p_hasConnection;
    }

    public boolean isProxyEnabled()
    {
        return m_port > 0;
    }

    /**
     * Sets and applies the proxy; a missing host or a port that is not 1..65535 unsets it.
     */
    public void setProxy(String p_host, String p_port, String p_username, String p_password)
    {
        int port = 0;
        try
        {
            port = Integer.parseInt(p_port.trim());
        }
        catch (RuntimeException e)
        {
            port = 0;
        }
        if (p_host == null || p_host.trim().isEmpty() || port < 1 || port > 65535)
        {
            unsetProxy();
            return;
        }
        m_initialized = true;
        m_host = p_host.trim();
        m_port = port;
        m_username = p_username == null ? "" : p_username.trim();
        m_password = p_password == null ? "" : p_password;
        System.setProperty("http.proxyHost", m_host);
        System.setProperty("http.proxyPort", Integer.toString(m_port));
        System.setProperty("https.proxyHost", m_host);
        System.setProperty("https.proxyPort", Integer.toString(m_port));
        if (m_username.isEmpty())
        {
            Authenticator.setDefault(null);
        }
        else
        {
            final PasswordAuthentication authentication = new PasswordAuthentication(m_username, m_password.toCharArray());
            Authenticator.setDefault(new Authenticator()
            {
                @Override
                protected PasswordAuthentication getPasswordAuthentication()
                {
                    return getRequestorType() == RequestorType.PROXY ? authentication : null;
                }
            });
        }
    }

    /**
     * Removes the proxy: connections go direct.
     */
    public void unsetProxy()
    {
        m_initialized = true;
        m_host = "";
        m_port = 0;
        m_username = "";
        m_password = "";
        for (String property : PROXY_PROPERTIES)
        {
            System.clearProperty(property);
        }
        Authenticator.setDefault(null);
    }

    public String getProxyHost()
    {
        return m_host;
    }

    public int getProxyPort()
    {
        return m_port;
    }

    public String getProxyUsername()
    {
        return m_username;
    }

    public String getProxyPassword()
    {
        return m_password;
    }

    /**
     * @return the settings as the sysvars they are stored in
     */
    public Map<SYSVARS, String> getProxySettings()
    {
        final Map<SYSVARS, String> vars = new EnumMap<SYSVARS, String>(SYSVARS.class);
        vars.put(SYSVARS.HAS_NET_CONNECTION, Boolean.toString(m_hasInternetConnection));
        vars.put(SYSVARS.PROXY_HOST, m_host);
        vars.put(SYSVARS.PROXY_PORT, isProxyEnabled() ? Integer.toString(m_port) : "");
        vars.put(SYSVARS.PROXY_USERNAME, m_username);
        vars.put(SYSVARS.PROXY_PASSWORD, m_password);
        return vars;
    }
}
