package rs.cynelin.expedit.exchange.peer;

import java.net.InetAddress;

/**
 * Another Expedit instance of the same peer group, as its announcement was received.
 */
public class Peer
{
    private final String m_macAddress;
    private final InetAddress m_inetAddress;

    public Peer(String p_macAddress, InetAddress p_inetAddress)
    {
        m_macAddress = p_macAddress;
        m_inetAddress = p_inetAddress;
    }

    /**
     * @return the MAC address the peer announced, null when it has none
     */
    public String getMacAddress()
    {
        return m_macAddress;
    }

    public InetAddress getInetAddress()
    {
        return m_inetAddress;
    }
}
