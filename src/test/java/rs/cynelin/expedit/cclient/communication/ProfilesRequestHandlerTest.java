/*
 * Tests ProfilesRequestHandler.handleRemoteProfilesUpdate against a StubServer reached through the
 * proxy settings, with the embedded database in a temporary workspace. setUp writes the
 * configuration and licence, starts the data source and the stub, and points the proxy at the
 * stub. The profile, serie and outbox helpers seed the database and the stub's files per account
 * UID, and count queries tables directly. The test checks the ordered list of messages returned
 * and the database changes, then calls the handler again.
 */
package rs.cynelin.expedit.cclient.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.xmlbeans.XmlObject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import e10.OwnedShipment;
import e10.Packet;
import e10.Shipment;
import e10.TrackingSerie;
import e10.UserProfile;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.stubs.StubServer;

/**
 * The INFO request with the stored profiles (what FetchServerUpdatesJob runs, without the workbench) and every
 * action of the stub courier's answer applied to the embedded database.
 */
public class ProfilesRequestHandlerTest
{
    /**
     * Static, so the one directory is shared by setUp, the helpers and every test of the class.
     */
    @TempDir
    static Path s_temp;

    /**
     * The stub's server directory: version.txt, profiles/ with one XML file per known account, and
     * outbox/ with one subfolder per account UID.
     */
    private static File s_server;
    private static StubServer s_stub;

    @BeforeAll
    static void setUp() throws Exception
    {
        final Path workspace = Files.createDirectories(s_temp.resolve("ws"));
        // Set before the data source starts, so the workspace and database are created inside the
        // temporary directory.
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        Files.writeString(workspace.resolve("expedit.properties"),
            "country=RS\ncustomer=CITY_EXPRESS_SERBIA\nserver.protocol=http\nserver.address=server.courier.example\n");
        Files.writeString(workspace.resolve("licence.xml"),
            "<UserLicence xmlns=\"http://expedit.cynelin.rs/e10\"><LicenceType>COURIER</LicenceType></UserLicence>");
        // The embedded database must be up before any profile is saved by the helpers.
        DataSourceManager.getDataSource().initDataSource(new NullProgressMonitor(), 1000);
        s_server = s_temp.resolve("data/server").toFile();
        Files.createDirectories(s_server.toPath().resolve("profiles"));
        Files.writeString(new File(s_server, "version.txt").toPath(), "1.0.0\n");
        // The stub serves the parent data directory on a free port.
        s_stub = new StubServer(0, s_server.getParentFile());
        // The stub becomes the client's proxy, so requests to the configured server address reach
        // it.
        ProxySettings.getInstance().setProxy("127.0.0.1", Integer.toString(s_stub.getPort()), "", "");
    }

    @AfterAll
    static void tearDown()
    {
        s_stub.stop();
        DataSourceManager.getDataSource().stopDataSource();
    }

    /** A stored profile; known to the server when p_known. */
    private static UserProfile profile(String p_uid, String p_name, boolean p_known) throws Exception
    {
        final UserProfile profile = DataTypesFactory.createUserProfile();
        profile.setUniqueServerUID(p_uid);
        profile.setName(p_name);
        profile.setConfirmed(true);
        DataProvider.getInstance().getDBHandlerUserProfile().saveRecord(profile);
        if (p_known)
        {
            // Known means a file named by the UID under profiles/ holds the profile's XML.
            Files.writeString(new File(s_server, "profiles/" + p_uid + ".xml").toPath(), profile.xmlText());
        }
        return profile;
    }

    private static TrackingSerie serie(String p_uid, int p_baseCode, boolean p_delete)
    {
        final Calendar now = Calendar.getInstance();
        // Only the base code, account UID and removal flag vary; 500 is the count that appears in
        // the expected messages.
        final TrackingSerie serie = DataTypesFactory.createTrackingSerie(0, 688, 11, 0, 27, "", true, true, false, "HTTP", false, true, p_baseCode,
            500, 0, 50, now, now, now, 0, p_uid);
        serie.setMarkedForRemoteDeletion(p_delete);
        return serie;
    }

    /** Stores a change in the stub courier's outbox of the account. */
    private static void outbox(String p_uid, String p_name, XmlObject p_record) throws Exception
    {
        final File folder = new File(s_server, "outbox/" + p_uid);
        folder.mkdirs();
        // File names used here follow index.ACTION.Type, for example
        // 1.TRK_RESPONSE.TrackingSerie.xml.
        Files.writeString(new File(folder, p_name).toPath(), p_record.xmlText());
    }

    private static int count(String p_table, UserProfile p_profile) throws Exception
    {
        // The table name is joined into the SQL, and only fixed names are passed; the profile's
        // UID is bound as a parameter.
        try (PreparedStatement statement = DataSourceManager.getDataSource().getConnection()
            .prepareStatement("SELECT COUNT(*) FROM " + p_table + " WHERE USERUID = ?"))
        {
            statement.setInt(1, p_profile.getUID());
            try (ResultSet result = statement.executeQuery())
            {
                result.next();
                return result.getInt(1);
            }
        }
    }

    @Test
    void infoAnswerIsAppliedAndListed() throws Exception
    {
        // Two accounts are known to the stub and the third is not.
        final UserProfile waiting = profile("S-1", "Firma Jedan", true);
        final UserProfile active = profile("S-2", "Firma Dva", true);
        final UserProfile unknown = profile("S-3", "Firma Tri", false);
        final DBHandlerUserProfile profiles = DataProvider.getInstance().getDBHandlerUserProfile();
        // Stored locally as unconfirmed; the outbox copy sent for this account is confirmed.
        waiting.setConfirmed(false);
        profiles.saveRecord(waiting);
        // The local series with base code 10001000 is the one the outbox later marks for remote
        // removal.
        DataProvider.getInstance().getDBHandlerTrackingSeries().saveRecord(serie("S-2", 10001000, false));

        final UserProfile confirmed = (UserProfile) waiting.copy();
        confirmed.setConfirmed(true);
        outbox("S-1", "0.PROFILE.UserProfile.xml", confirmed);
        final UserProfile blocked = (UserProfile) active.copy();
        blocked.setBlocked(true);
        outbox("S-2", "0.PROFILE.UserProfile.xml", blocked);
        outbox("S-2", "1.TRK_RESPONSE.TrackingSerie.xml", serie("S-2", 30000000, false));
        outbox("S-2", "2.TRK_RESPONSE.TrackingSerie.xml", serie("S-2", 10001000, true));
        outbox("S-2", "3.UPDATE_SERVICES.Service.xml", DataTypesFactory.createService(0, "STANDARD", true, true, 1, 1, true, true, "FULL_CLIENT",
            "GRP_DELIVERY_OPTION", EMandatsShipping.NATIONAL, "S-2", null, true, null));
        outbox("S-2", "4.UPDATE_BILLINGOPTIONS.BillingOption.xml", DataTypesFactory.createBillingOption(0, "WEIGHT", 1, true, true, "FULL_CLIENT", "S-2"));
        final OwnedShipment owned = OwnedShipment.Factory.newInstance();
        owned.setOwnerUUID("S-2");
        final Shipment shipment = owned.addNewShipment();
        shipment.setReceiverName("Primalac");
        final Packet parcel = shipment.addNewPackets();
        parcel.setParcelNumber("EXT-1");
        outbox("S-2", "5.EXT_SHP_PRT_RSP.OwnedShipment.xml", owned);

        final List<Pair<ECommunicationActionCode, Pair<Integer, String>>> result = ProfilesRequestHandler.handleRemoteProfilesUpdate(false, false);

        final List<String> messages = new ArrayList<String>();
        for (Pair<ECommunicationActionCode, Pair<Integer, String>> entry : result)
        {
            messages.add(entry.getLeft() + " " + entry.getRight().getRight());
        }
        // Expected in this order: one message per profile change, one per series added or removed,
        // and the unknown-account block last; services, billing options and the owned shipment add
        // no message.
        assertEquals(List.of("PROFILE " + String.format(Messages.DBHandlerUserProfile_0, "Firma Jedan"),
            "PROFILE " + String.format(Messages.DBHandlerUserProfile_1, "Firma Dva"),
            "TRK_RESPONSE " + String.format(Messages.ProfilesRequestHandler_0, 30000000, 500, "Firma Dva"),
            "TRK_RESPONSE " + String.format(Messages.ProfilesRequestHandler_3, 10001000, 500, "Firma Dva"),
            "ACCOUNT_UNKNOWN_BLOCK " + String.format(Messages.ProfilesRequestHandler_1, "Firma Tri")), messages);
        assertTrue(profiles.getUserProfileByUniqueServerUID("S-1").getConfirmed());
        assertTrue(profiles.getUserProfileByUniqueServerUID("S-2").getBlocked());
        // The account the stub does not know is removed from the local database.
        assertNull(profiles.getUserProfileByUniqueServerUID(unknown.getUniqueServerUID()));
        assertTrue(DataProvider.getInstance().getDBHandlerTrackingSeries().checkIfSerieExists(serie("S-2", 30000000, false)));
        // The series marked for removal no longer exists locally.
        assertFalse(DataProvider.getInstance().getDBHandlerTrackingSeries().checkIfSerieExists(serie("S-2", 10001000, false)));
        assertEquals(1, count("SERVICE", active));
        assertEquals(1, count("BILLINGOPTION", active));
        // The owned shipment was stored for the account and can be found by its parcel.
        assertNotNull(new DBHandlerShipment(active).getShipmentForParcel(parcel));
        // A second call returns an empty list, so the same answer is not applied twice.
        assertTrue(ProfilesRequestHandler.handleRemoteProfilesUpdate(false, false).isEmpty());
    }
}
