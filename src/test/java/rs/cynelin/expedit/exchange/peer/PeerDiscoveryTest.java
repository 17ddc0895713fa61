/*
 * Starts two PeerDiscovery instances in one JVM, using settings written into a temporary
 * workspace. It polls for up to ten seconds until both report a peer, then checks the group number
 * and that each sees exactly one peer, with the second one's peer at 127.0.0.1. Both are stopped
 * in finally so they are released even when an assertion fails.
 */
package rs.cynelin.expedit.exchange.peer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Two instances of one peer group on a Derby server at 127.0.0.1 find each other (not themselves).
 */
class PeerDiscoveryTest
{
    @TempDir
    static Path m_workspace;

    @BeforeAll
    static void writeSettings() throws IOException
    {
        // Set before any PeerDiscovery is constructed, so the property already names the temporary
        // folder that receives the settings file below.
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, m_workspace.toString());
        Files.writeString(m_workspace.resolve(AppConfiguration.FILE_NAME),
            "country=RS\ncustomer=CITY_EXPRESS_SERBIA\nnetwork.mode=true\nnetwork.derbyHost=127.0.0.1\nnetwork.peerGroup=3\n");
    }

    @Test
    void twoInstancesSeeEachOther() throws InterruptedException
    {
        PeerDiscovery l_first = new PeerDiscovery();
        PeerDiscovery l_second = new PeerDiscovery();
        l_first.start();
        l_second.start();
        try
        {
            long l_deadline = System.currentTimeMillis() + 10000;
            // Ends as soon as both instances list at least one peer or the deadline passes; on a
            // timeout the assertions below report the counts as they stand.
            while ((l_first.getPeers().length == 0 || l_second.getPeers().length == 0) && System.currentTimeMillis() < l_deadline)
            {
                Thread.sleep(100);
            }
            // 3 is the network.peerGroup value written in writeSettings.
            assertEquals(3, l_first.getGroup());
            assertEquals(1, l_first.getPeers().length);
            assertEquals(1, l_second.getPeers().length);
            assertEquals("127.0.0.1", l_second.getPeers()[0].getInetAddress().getHostAddress());
        }
        finally
        {
            l_first.stop();
            l_second.stop();
        }
    }
}
