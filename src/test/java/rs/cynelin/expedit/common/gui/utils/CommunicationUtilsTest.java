/*
 * Sends real requests through CommunicationUtils.manageRequest to a StubServer reached over the
 * program's proxy, then checks the answers and the files the stub keeps. startStub writes the
 * workspace properties, a version file and one reseller file under the stub's data folder, then
 * starts the stub once for the class. Each test registers its own profile through register, so the
 * stub gives it a fresh UID and tests that share the stub do not see each other's outbox or
 * series. Requests go out through send, built with prepareRequest, and codes turns ServerMessage
 * answers into action codes. The last test turns the internet flag off and restores it in finally.
 */
package rs.cynelin.expedit.common.gui.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import e10.AbstractRecordType;
import e10.OwnedShipment;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.TrackingSerie;
import e10.UserProfile;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.stubs.StubServer;

/**
 * The client's requests to the courier's server, answered by the stub server through the JVM proxy.
 */
public class CommunicationUtilsTest
{
    /**
     * One folder for the whole class, holding the workspace and the stub's data.
     */
    @TempDir
    static Path s_temp;

    /**
     * Folder server under the stub's data root; tests read the stub's stored profiles from it and
     * write outbox files into it.
     */
    private static File s_server;
    private static StubServer s_stub;

    @BeforeAll
    static void startStub() throws Exception
    {
        final File workspace = s_temp.resolve("ws").toFile();
        workspace.mkdirs();
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.getPath());
        Files.writeString(workspace.toPath().resolve("expedit.properties"),
            "country=RS\ncustomer=CITY_EXPRESS_SERBIA\nserver.protocol=http\nserver.address=server.courier.example\n");
        final File data = s_temp.resolve("data").toFile();
        s_server = new File(data, "server");
        new File(s_server, "resellers").mkdirs();
        // The version the stub reports in INFO answers.
        Files.writeString(new File(s_server, "version.txt").toPath(), "9.1.0\n");
        // Reseller file named after its username; the login test sends these same credentials.
        final ResellerProfile reseller = ResellerProfile.Factory.newInstance();
        reseller.setUniqueServerUID("R-1");
        reseller.setUsername("prodavac");
        reseller.setPassword("tajna");
        Files.writeString(new File(s_server, "resellers/prodavac.xml").toPath(), reseller.xmlText());
        // Port 0 picks a free port; the stub's root is the data folder, the parent of s_server.
        s_stub = new StubServer(0, data);
        ProxySettings.getInstance().setProxy("127.0.0.1", Integer.toString(s_stub.getPort()), "", "");
    }

    @AfterAll
    static void stopStub()
    {
        s_stub.stop();
    }

    /**
     * Wraps the record in a request for the action code and returns the record the stub answered,
     * or null when nothing was sent, as in offlineSendsNothing.
     */
    private static AbstractRecordType send(ECommunicationActionCode p_code, AbstractRecordType p_record)
    {
        return CommunicationUtils.manageRequest(CommunicationDataManager.prepareRequest(p_code, p_record), null, new NullProgressMonitor());
    }

    /**
     * Builds a request message whose code is the action's name and whose entries, in these tests,
     * are profile UIDs.
     */
    private static ServerMessage message(ECommunicationActionCode p_code, String... p_entries)
    {
        final ServerMessage message = ServerMessage.Factory.newInstance();
        message.setCode(p_code.name());
        for (String entry : p_entries)
        {
            message.addMessage(entry);
        }
        return message;
    }

    /**
     * Registers a new profile with the stub through a PROFILE request; the answer carries the
     * UniqueServerUID the stub assigned.
     */
    private static UserProfile register(String p_name)
    {
        final UserProfile profile = UserProfile.Factory.newInstance();
        profile.setUID(7);
        profile.setName(p_name);
        profile.setCountryCode("SERBIA");
        profile.setServiceCenter(11);
        return (UserProfile) send(ECommunicationActionCode.PROFILE, profile);
    }

    /**
     * Reads each entry of an answer into its action code, keeping the order; an answer with no
     * entries gives an empty list.
     */
    private static List<ECommunicationActionCode> codes(ServerMessage p_message)
    {
        final List<ECommunicationActionCode> codes = new ArrayList<ECommunicationActionCode>();
        for (String entry : p_message.getMessageArray())
        {
            codes.add(new CommunicationDataManager(entry).getActionCode());
        }
        return codes;
    }

    @Test
    void newProfileIsStoredAndAnsweredBackUnconfirmed()
    {
        final UserProfile answer = register("Firma A");

        assertEquals("Firma A", answer.getName());
        assertFalse(answer.getUniqueServerUID().isEmpty());
        // A new profile comes back unconfirmed.
        assertFalse(answer.getConfirmed());
        assertTrue(new File(s_server, "profiles/" + answer.getUniqueServerUID() + ".xml").isFile());
        // A successful exchange leaves the connection flag set.
        assertTrue(CommunicationUtils.SERVER_CONNECTION_ALIVE);
    }

    @Test
    void infoDeliversStoredChangesOnceAndBlocksUnknownAccounts() throws Exception
    {
        final UserProfile profile = register("Firma B");
        final String uid = profile.getUniqueServerUID();
        // Outbox files are named index.CODE.Type.xml; the index sets their order in the answer.
        final File outbox = new File(s_server, "outbox/" + uid);
        outbox.mkdirs();
        profile.setConfirmed(true);
        Files.writeString(new File(outbox, "0.PROFILE.UserProfile.xml").toPath(), profile.xmlText());
        final TrackingSerie serie = TrackingSerie.Factory.newInstance();
        serie.setUserUniqueServerUID(uid);
        serie.setMarkedForRemoteDeletion(true);
        Files.writeString(new File(outbox, "1.TRK_RESPONSE.TrackingSerie.xml").toPath(), serie.xmlText());
        final OwnedShipment shipment = OwnedShipment.Factory.newInstance();
        shipment.setOwnerUUID(uid);
        Files.writeString(new File(outbox, "2.EXT_SHP_PRT_RSP.OwnedShipment.xml").toPath(), shipment.xmlText());

        // Asked first, the shipment request takes only the EXT_SHP_PRT_RSP file and leaves the
        // profile and the series for INFO.
        final ServerMessage shipments = (ServerMessage) send(ECommunicationActionCode.EXT_SHP_PRT_REQ, message(ECommunicationActionCode.EXT_SHP_PRT_REQ, uid));
        // One known and one unknown UID. The known one gets its stored changes in file order; the
        // unknown one gets an ACCOUNT_UNKNOWN_BLOCK entry that carries its UID.
        final ServerMessage info = (ServerMessage) send(ECommunicationActionCode.INFO, message(ECommunicationActionCode.INFO, uid, "unknown-uid"));
        // Repeated to check that delivered files are not sent again.
        final ServerMessage again = (ServerMessage) send(ECommunicationActionCode.INFO, message(ECommunicationActionCode.INFO, uid));

        assertEquals(List.of(ECommunicationActionCode.EXT_SHP_PRT_RSP), codes(shipments));
        assertEquals(ECommunicationActionCode.INFO.name(), info.getCode());
        assertEquals("9.1.0", info.getVersion());
        assertEquals(List.of(ECommunicationActionCode.PROFILE, ECommunicationActionCode.TRK_RESPONSE, ECommunicationActionCode.ACCOUNT_UNKNOWN_BLOCK), codes(info));
        // Records arrive whole: the confirmed flag and the deletion mark set in the files come
        // through as written.
        assertTrue(((UserProfile) new CommunicationDataManager(info.getMessageArray(0)).getRecord()).getConfirmed());
        assertTrue(((TrackingSerie) new CommunicationDataManager(info.getMessageArray(1)).getRecord()).getMarkedForRemoteDeletion());
        assertEquals("unknown-uid", ((UserProfile) new CommunicationDataManager(info.getMessageArray(2)).getRecord()).getUniqueServerUID());
        assertEquals(List.of(), codes(again));
    }

    @Test
    void numberRangesFollowTheHighestAllocatedOne()
    {
        final String uid = register("Firma C").getUniqueServerUID();

        // Two ranges in a row for the same profile.
        final ServerMessage first = (ServerMessage) send(ECommunicationActionCode.TRK_REQUEST, message(ECommunicationActionCode.TRK_REQUEST, uid));
        final ServerMessage second = (ServerMessage) send(ECommunicationActionCode.TRK_REQUEST, message(ECommunicationActionCode.TRK_REQUEST, uid));

        final TrackingSerie a = (TrackingSerie) new CommunicationDataManager(first.getMessageArray(0)).getRecord();
        final TrackingSerie b = (TrackingSerie) new CommunicationDataManager(second.getMessageArray(0)).getRecord();
        assertEquals(ECommunicationActionCode.INFO.name(), first.getCode());
        assertEquals(uid, a.getUserUniqueServerUID());
        assertEquals(688, a.getNumericCountryCode());
        // Each range starts where the previous one ends: a first range at base 5000 with 1000
        // numbers makes the next one start at 6000.
        assertEquals(a.getBaseCode() + a.getInitialAmount(), b.getBaseCode());
    }

    @Test
    void errorAndNoActionAnswers()
    {
        // A number request for an unregistered UID gets an ERROR answer, which isResponseOK
        // rejects.
        final AbstractRecordType error = send(ECommunicationActionCode.TRK_REQUEST, message(ECommunicationActionCode.TRK_REQUEST, "unknown-uid"));
        // INFO with no UID to report on gets NO_ACTION.
        final AbstractRecordType noAction = send(ECommunicationActionCode.INFO, message(ECommunicationActionCode.INFO));

        assertEquals(ECommunicationActionCode.ERROR.name(), ((ServerMessage) error).getCode());
        assertFalse(CommunicationUtils.isResponseOK(error));
        assertEquals(ECommunicationActionCode.NO_ACTION.name(), ((ServerMessage) noAction).getCode());
    }

    @Test
    void resellerLoginKnownAndUnknown()
    {
        final ResellerProfile login = ResellerProfile.Factory.newInstance();
        login.setUsername("prodavac");
        login.setPassword("tajna");
        // The right password returns the stored reseller profile.
        final AbstractRecordType known = send(ECommunicationActionCode.RESELLER_LOGIN, login);
        login.setPassword("pogresna");
        final AbstractRecordType wrong = send(ECommunicationActionCode.RESELLER_LOGIN, login);

        assertEquals("R-1", ((ResellerProfile) known).getUniqueServerUID());
        assertEquals(ECommunicationActionCode.ERROR.name(), ((ServerMessage) wrong).getCode());
        // A wrong password gets an ERROR with a single message entry.
        assertEquals(1, ((ServerMessage) wrong).getMessageArray().length);
    }

    @Test
    void offlineSendsNothing()
    {
        // With no internet connection, register returns null and the stub stores nothing.
        ProxySettings.getInstance().setHasInternetConnection(false);
        try
        {
            // Created so that list does not return null before any profile is stored.
            new File(s_server, "profiles").mkdirs();
            final int stored = new File(s_server, "profiles").list().length;
            assertNull(register("Firma E"));
            assertEquals(stored, new File(s_server, "profiles").list().length);
        }
        finally
        {
            // Restored in finally so that later tests run online even if an assertion fails.
            ProxySettings.getInstance().setHasInternetConnection(true);
        }
        // Once the flag is back, the server is reachable again.
        assertTrue(CommunicationUtils.isServerAlive());
    }
}
