/*
 * Keeps a live list of other instances on the LAN. start opens a multicast socket on the interface
 * toward the Derby host and runs a daemon loop that announces every minute and records the
 * announcements that other instance ids send in the same group, keyed by instance id. Once
 * started, the loop owns the socket; stop only closes it, which ends the loop at its next check.
 * getPeers can be called from any thread because peers are kept in a ConcurrentHashMap.
 */
package rs.cynelin.expedit.exchange.peer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * Network mode: announces this instance by UDP multicast on the network of the Derby server
 * (setting <code>network.derbyHost</code>) and collects the instances of the same peer group
 * (setting <code>network.peerGroup</code>, default 1) that announce themselves.
 * An announcement is <code>EXPEDIT-PEER;group;instanceId;mac</code>; a newly seen peer is answered at once.
 */
public class PeerDiscovery
{
    private static final String PREFIX = "EXPEDIT-PEER";
    /** Administratively scoped multicast group: never routed beyond the local network. */
    private static final String MULTICAST_GROUP = "239.255.77.77";
    private static final int PORT = 47777;
    private static final long ANNOUNCE_INTERVAL_MS = 60000L;
    private static final int RECEIVE_TIMEOUT_MS = 1000;

    /**
     * Parsed once at construction, so a non-numeric network.peerGroup throws NumberFormatException
     * when the object is created.
     */
    private final int m_group = Integer.parseInt(AppConfiguration.getInstance().getProperty("network.peerGroup", "1"));
    /**
     * A new random id for each object lets the loop drop its own announcements if the socket
     * receives them back from the group.
     */
    private final String m_instanceId = UUID.randomUUID().toString();
    private final Map<String, Peer> m_peers = new ConcurrentHashMap<>();
    private MulticastSocket m_socket;
    private InetSocketAddress m_groupAddress;
    private String m_macAddress = "";

    /**
     * Joins the multicast group and starts announcing and listening in a daemon thread; a failure is logged.
     */
    public synchronized void start()
    {
        try
        {
            NetworkInterface l_interface = findInterface();
            m_macAddress = findMacAddress();
            m_groupAddress = new InetSocketAddress(InetAddress.getByName(MULTICAST_GROUP), PORT);
            m_socket = new MulticastSocket(PORT);
            m_socket.setNetworkInterface(l_interface);
            // A TTL of 1 keeps the datagrams within the local subnet.
            m_socket.setTimeToLive(1);
            // The one-second receive timeout wakes the loop so it can announce when due and notice
            // a closed socket.
            m_socket.setSoTimeout(RECEIVE_TIMEOUT_MS);
            m_socket.joinGroup(m_groupAddress, l_interface);
            Thread l_thread = new Thread(this::run, PeerDiscovery.class.getSimpleName());
            l_thread.setDaemon(true);
            l_thread.start();
        }
        catch (IOException | RuntimeException e)
        {
            AppUtils.getLogger().logException(e);
        }
    }

    public synchronized void stop()
    {
        if (m_socket != null)
        {
            m_socket.close();
        }
    }

    public int getGroup()
    {
        return m_group;
    }

    /**
     * @return the peers of this group seen since start
     */
    public Peer[] getPeers()
    {
        return m_peers.values().toArray(new Peer[0]);
    }

    private void run()
    {
        // Works on the socket it was started with, read once into a local.
        MulticastSocket l_socket = m_socket;
        // Longer datagrams are truncated to 512 bytes.
        byte[] l_buffer = new byte[512];
        // Zero makes the first pass announce at once.
        long l_nextAnnounce = 0;
        while (!l_socket.isClosed())
        {
            try
            {
                if (System.currentTimeMillis() >= l_nextAnnounce)
                {
                    announce(l_socket);
                    l_nextAnnounce = System.currentTimeMillis() + ANNOUNCE_INTERVAL_MS;
                }
                DatagramPacket l_packet = new DatagramPacket(l_buffer, l_buffer.length);
                l_socket.receive(l_packet);
                // Splitting with -1 keeps an empty last field, so "EXPEDIT-PEER;1;id;" still has
                // four fields and gives a peer with no MAC.
                String[] l_fields = new String(l_packet.getData(), 0, l_packet.getLength(), StandardCharsets.UTF_8).split(";", -1);
                if (l_fields.length == 4 && PREFIX.equals(l_fields[0]) && String.valueOf(m_group).equals(l_fields[1])
                    && !m_instanceId.equals(l_fields[2]))
                {
                    Peer l_peer = new Peer(l_fields[3].isEmpty() ? null : l_fields[3], l_packet.getAddress());
                    // put returns null only for an instance id not seen before, so a newcomer is
                    // answered at once instead of after up to a minute; a known id just gets its
                    // address and MAC replaced.
                    if (m_peers.put(l_fields[2], l_peer) == null)
                    {
                        announce(l_socket);
                    }
                }
            }
            catch (SocketTimeoutException e)
            {
                // nothing received: announce again when due
            }
            catch (IOException e)
            {
                // After stop, receive fails because the socket is closed; that case ends the loop
                // silently, and only other errors are logged.
                if (!l_socket.isClosed())
                {
                    AppUtils.getLogger().logException(e);
                }
            }
        }
    }

    private void announce(MulticastSocket p_socket) throws IOException
    {
        byte[] l_data = String.join(";", PREFIX, String.valueOf(m_group), m_instanceId, m_macAddress).getBytes(StandardCharsets.UTF_8);
        p_socket.send(new DatagramPacket(l_data, l_data.length, m_groupAddress));
    }

    /** The interface this machine reaches the Derby server through. */
    private static NetworkInterface findInterface() throws IOException
    {
        String l_host = AppConfiguration.getInstance().getProperty("network.derbyHost", "127.0.0.1");
        try (DatagramSocket l_probe = new DatagramSocket())
        {
            l_probe.connect(InetAddress.getByName(l_host), PORT);
            return NetworkInterface.getByInetAddress(l_probe.getLocalAddress());
        }
    }

    /** The MAC address of the first non-loopback interface, empty when there is none. */
    private static String findMacAddress() throws IOException
    {
        for (NetworkInterface l_interface : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            byte[] l_mac = l_interface.getHardwareAddress();
            if (!l_interface.isLoopback() && l_mac != null && l_mac.length > 0)
            {
                StringBuilder l_text = new StringBuilder();
                for (byte l_byte : l_mac)
                {
                    // Each byte becomes two upper-case hex digits joined by '-'; for example,
                    // bytes 0x00 and 0x1A give "00-1A".
                    l_text.append(l_text.length() > 0 ? "-" : "").append(String.format("%02X", l_byte));
                }
                return l_text.toString();
            }
        }
        return "";
    }
}
