/*
 * Tests the database handlers on one embedded database, set up once from a Serbian workspace and a
 * DEMO licence with one center mandat. Each test makes its own profile with a distinct key through
 * createProfile, so server UIDs, names and number series do not collide in the shared database.
 * Tracking numbers are handed out only for the profile logged in through SessionDataProvider, so
 * that test logs in and out around its calls. Profiles, series, system variables, end of day
 * reports and shipments are checked through their handlers and DBDirect.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;
import e10.TrackingSerie;
import e10.UserProfile;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EDeliveryMethod;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The handlers' rules: tracking numbers taken from the series, profiles, series, reports, shipments.
 */
public class DBHandlersTest
{
    /**
     * Initialised when the class loads, before setUpWorkspace runs; the handlers reached through
     * it are used only inside tests, after the database is initialised.
     */
    private static final DataProvider DATA = DataProvider.getInstance();

    @BeforeAll
    public static void setUpWorkspace() throws Exception
    {
        Path workspace = Files.createTempDirectory("expedit-ws");
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        Files.write(workspace.resolve("expedit.properties"), "country=RS\ncustomer=CITY_EXPRESS_SERBIA\n".getBytes(StandardCharsets.UTF_8));
        // The one center mandat, 110, becomes each profile's service center in createProfile.
        Files.write(workspace.resolve("licence.xml"), ("<UserLicence xmlns=\"http://expedit.cynelin.rs/e10\"><LicenceType>DEMO</LicenceType>"
                + "<CenterMandat><MandatCode>110</MandatCode></CenterMandat></UserLicence>").getBytes(StandardCharsets.UTF_8));
        // Creates and fills the database once; stop closes it after all tests.
        DataSourceManager.getDataSource().initDataSource(new NullProgressMonitor(), 1000);
    }

    @AfterAll
    public static void stop()
    {
        DataSourceManager.getDataSource().stopDataSource();
    }

    /** A confirmed profile with one series of 1000 numbers from 10000000 + 1000 * p_key. */
    private static UserProfile createProfile(int p_key)
    {
        UserProfile profile = DataTypesFactory.createUserProfile();
        // The key is placed twice into a fixed pattern, so each key gives its own unique server
        // UID.
        profile.setUniqueServerUID(String.format("000000000%1$d0000000000000000000%1$d", p_key));
        profile.setServiceCenter(DATA.getUserLicence().getCenterMandatArray(0).getMandatCode());
        // %02d pads the key, so key 3 gives "03 Profil".
        profile.setName(String.format("%02d Profil", p_key));
        profile.setPIB("123456789");
        profile.setPassword(CipherUtils.encryptPassword("expedit"));
        profile.setConfirmed(true);
        DATA.getDBHandlerUserProfile().saveRecord(profile);
        // Base code 10000000 + 1000 * key: key 1 gives a series starting at 10001000.
        DATA.getDBHandlerTrackingSeries().saveRecord(createSerie(profile, 10000000 + 1000 * p_key, 1));
        return profile;
    }

    /**
     * Builds an unsaved series of 1000 numbers from p_baseCode for the profile, valid from now
     * until p_validYears years ahead; a negative count makes it already expired.
     */
    private static TrackingSerie createSerie(UserProfile p_profile, int p_baseCode, int p_validYears)
    {
        Calendar validFrom = SQLUtils.createCalendar();
        Calendar validTo = SQLUtils.createCalendar();
        validTo.add(Calendar.YEAR, p_validYears);
        return DataTypesFactory.createTrackingSerie(p_profile.getUID(), 688, p_profile.getServiceCenter(), 0, 27, "", true, true, false,
                EDeliveryMethod.HTTP.name(), false, true, p_baseCode, 1000, 0, 100, validFrom, validFrom, validTo, p_profile.getCargoNetID(),
                p_profile.getUniqueServerUID());
    }

    @Test
    public void numbersAreTakenInOrderFromTheUsableSeriesNotReserved()
    {
        UserProfile profile = createProfile(1);
        // A reserved series, which must never be used when numbers are taken.
        TrackingSerie reserved = createSerie(profile, 50000000, 1);
        reserved.setReserved(true);
        DATA.getDBHandlerTrackingSeries().saveRecord(reserved);
        TrackingSerie small = createSerie(profile, 60000000, 1);
        // Holds a single number, so one take uses it up.
        small.setInitialAmount(1);
        DATA.getDBHandlerTrackingSeries().saveRecord(small);

        // With no profile logged in, no number is handed out.
        assertNull(DATA.getDBHandlerTrackingSeries().takeNextNumber());
        SessionDataProvider.getInstance().setLoggedIn(true, profile);
        DBHandlerTRKSeries series = DATA.getDBHandlerTrackingSeries();
        // The first count, 1001, is what the usable series hold: 1000 in the profile's own and 1
        // in the small one, with the reserved series left out.
        assertArrayEquals(new int[] { 1001, 1000 }, series.getAvailableNumbersCount());
        assertEquals(100, series.getWarningNumbersLevel());
        // Taking starts at the profile's first series, from its base code upward.
        assertEquals("10001000", series.takeNextNumber());
        assertEquals("10001001", series.takeNextNumber());
        assertArrayEquals(new int[] { 999, 1000 }, series.getAvailableNumbersCount());
        // DBDirect also counts the reserved series: 998 left in the first, 1 in the small one and
        // 1000 reserved give 1999.
        assertEquals(1999, DBDirect.getInstance().getAvailableNumbersForProfile(profile));

        TrackingSerie first = series.getRecords().get(0);
        // Marking the first series used up moves taking to the small series. Its single number
        // comes next, and after that only the reserved series is left, so null follows.
        first.setUsedAmount(1000);
        series.saveRecord(first);
        assertEquals("60000000", series.takeNextNumber());
        assertNull(series.takeNextNumber());
        assertArrayEquals(new int[] { 0, 1000 }, series.getAvailableNumbersCount());
        assertTrue(DBDirect.getInstance().checkIfClientExists(profile, false));
        // The session is a singleton, so logging out keeps this profile from leaking into other
        // tests.
        SessionDataProvider.getInstance().logOut();
    }

    @Test
    public void serverInfoUpdatesStoredProfile() throws Exception
    {
        UserProfile local = createProfile(3);
        // Stored as unconfirmed, so the server's confirmed flag is a change.
        local.setConfirmed(false);
        DATA.getDBHandlerUserProfile().saveRecord(local);

        UserProfile server = UserProfile.Factory.parse(local.xmlText());
        // The server copy differs in UID, password, confirmation, blocking and name, and is
        // matched to the stored row by its unique server UID.
        server.setUID(77);
        server.setPassword("");
        server.setConfirmed(true);
        server.setBlocked(true);
        server.setName("03 Novo ime");
        List<String> messages = DATA.getDBHandlerUserProfile().updateFromServerInfo(server, false);

        // Exactly three messages, the last naming the old and new name; the changed UID and empty
        // password give no message.
        assertEquals(Arrays.asList(String.format(Messages.DBHandlerUserProfile_0, "03 Novo ime"), String.format(Messages.DBHandlerUserProfile_1, "03 Novo ime"),
                String.format(Messages.DBHandlerUserProfile_3, local.getName(), "03 Novo ime")), messages);
        UserProfile stored = DATA.getDBHandlerUserProfile().getUserProfileByUniqueServerUID(local.getUniqueServerUID());
        assertTrue(stored.getBlocked() && stored.getUID() == local.getUID());
        // The stored password is still the encrypted "expedit", and the stored UID did not change
        // to 77.
        assertTrue(CipherUtils.passwordMatch("expedit", stored.getPassword()));

        UserProfile unknown = UserProfile.Factory.parse(server.xmlText());
        unknown.setUniqueServerUID("unknown");
        assertTrue(DATA.getDBHandlerUserProfile().updateFromServerInfo(unknown, false).isEmpty());
        // An unknown profile is ignored unless the second argument is true, which gives one
        // message.
        assertEquals(1, DATA.getDBHandlerUserProfile().updateFromServerInfo(unknown, true).size());

        DATA.getDBHandlerUserProfile().deleteRecord(stored);
        assertNull(DATA.getDBHandlerUserProfile().getUserProfileByUniqueServerUID(stored.getUniqueServerUID()));
    }

    @Test
    public void storedProfileKeepsItsRowWhenItGetsANewCourierAccount()
    {
        UserProfile profile = createProfile(7);
        int uid = profile.getUID();
        int profiles = DATA.getDBHandlerUserProfile().getRecords().size();

        // Only the unique server UID changes, and saving updates the same row instead of adding a
        // profile.
        profile.setUniqueServerUID("000000000700000000000000000077");
        DATA.getDBHandlerUserProfile().saveRecord(profile);

        assertEquals(profiles, DATA.getDBHandlerUserProfile().getRecords().size());
        assertEquals(uid, DATA.getDBHandlerUserProfile().getUserProfileByUniqueServerUID("000000000700000000000000000077").getUID());
    }

    @Test
    public void trackingSeriesExistAndAreCleanedUp()
    {
        UserProfile profile = createProfile(4);
        TrackingSerie serie = createSerie(profile, 20000000, 1);
        // Cleared here; saving sets it back to the profile's UID, as checked below.
        serie.setUserUID(0);
        assertFalse(DATA.getDBHandlerTrackingSeries().checkIfSerieExists(serie));
        DATA.getDBHandlerTrackingSeries().saveRecord(serie);
        assertEquals(profile.getUID(), serie.getUserUID());
        assertTrue(DATA.getDBHandlerTrackingSeries().checkIfSerieExists(serie));
        // Two series of 1000 numbers each: the profile's own and this one.
        assertEquals(2000, DBDirect.getInstance().getAvailableNumbersForProfile(profile));

        DATA.getDBHandlerTrackingSeries().deleteRecord(serie);
        assertFalse(DATA.getDBHandlerTrackingSeries().checkIfSerieExists(serie));

        // -1 years puts the end of validity a year in the past.
        TrackingSerie expired = createSerie(profile, 30000000, -1);
        TrackingSerie usedUp = createSerie(profile, 40000000, 1);
        usedUp.setUsedAmount(1000);
        DATA.getDBHandlerTrackingSeries().saveRecord(expired);
        DATA.getDBHandlerTrackingSeries().saveRecord(usedUp);
        // Neither the expired nor the used-up series adds numbers, so only the own series' 1000
        // remain.
        assertEquals(1000, DBDirect.getInstance().getAvailableNumbersForProfile(profile));
        // Switching to counting system 2.0 and cleaning up records the switch as a system variable
        // and deletes both the expired and the used-up series.
        DataProvider._internalTransformToTrackingSystem_2_0();
        DataProvider._internalCleanupTrackingSystem();
        assertEquals(Boolean.TRUE, DBHandlerSysVars.getSysVarAsBoolean(SYSVARS.TRK_NUMBERS_COUNTING_SYSTEM_2_0));
        assertFalse(DATA.getDBHandlerTrackingSeries().checkIfSerieExists(expired));
        assertFalse(DATA.getDBHandlerTrackingSeries().checkIfSerieExists(usedUp));
        assertEquals(1000, DBDirect.getInstance().getAvailableNumbersForProfile(profile));
    }

    @Test
    public void sysVarsAreStoredAndRemoved()
    {
        assertNull(DBHandlerSysVars.getSysVar(SYSVARS.PROXY_HOST));
        DBHandlerSysVars.saveVar(SYSVARS.PROXY_HOST, "localhost");
        assertEquals("localhost", DBHandlerSysVars.getSysVar(SYSVARS.PROXY_HOST));
        // Saving null removes the variable, so reading it gives null again.
        DBHandlerSysVars.saveVar(SYSVARS.PROXY_HOST, null);
        assertNull(DBHandlerSysVars.getSysVar(SYSVARS.PROXY_HOST));
    }

    @Test
    public void unconfirmedReportsOfTheLastHoursAreListed() throws Exception
    {
        UserProfile profile = createProfile(5);
        DBHandlerEOBD handler = new DBHandlerEOBD(profile);
        EndOfTheDayReport recent = report(handler, -1, false);
        report(handler, -2, true);
        report(handler, -30, false);

        // 2 * 12 hours: the 30-hour-old report is outside that window and the 2-hour-old one is
        // confirmed, so only the recent one is listed.
        assertEquals(Arrays.asList(recent.getUID()), DBDirect.getInstance().getUnconfirmedEOBDsUIDs(2 * 12));
        // Both flags are set by SQL outside the handler. The list then becomes empty, and the
        // stored copy shows the confirmation.
        DBDirect.getInstance().executeUpdate("UPDATE EOBDReport SET deliveredToServer=true, serverConfirmed=true WHERE UID=" + recent.getUID());
        assertTrue(DBDirect.getInstance().getUnconfirmedEOBDsUIDs(2 * 12).isEmpty());
        assertTrue(DBHandlerEOBD.getStoredCopyReport(recent.getUID()).getServerConfirmed());
        // The handler must reload to see the SQL change, and it still holds all three reports,
        // confirmed or not.
        handler.reload();
        assertEquals(3, handler.getRecords().size());
    }

    /**
     * Saves a report printed p_hours from now (negative means the past) with the given
     * confirmation, and fails the test unless the save reports OK.
     */
    private static EndOfTheDayReport report(DBHandlerEOBD p_handler, int p_hours, boolean p_confirmed)
    {
        EndOfTheDayReport report = EndOfTheDayReport.Factory.newInstance();
        Calendar printed = SQLUtils.createCalendar();
        printed.add(Calendar.HOUR_OF_DAY, p_hours);
        report.setPrintTimestamp(printed);
        report.setServerConfirmed(p_confirmed);
        assertTrue(p_handler.saveRecord(report).isOK());
        return report;
    }

    @Test
    public void shipmentsAreFoundByParcelAndReloadedAfterRemoteChange() throws Exception
    {
        UserProfile profile = createProfile(6);
        DBHandlerShipment handler = new DBHandlerShipment(profile);
        // Reads once first, so this handler holds the state from before the other handlers write.
        handler.reloadIfChangedRemotely();
        Shipment shipment = Shipment.Factory.newInstance();
        shipment.setReceiverName("Primalac");
        Packet parcel = shipment.addNewPackets();
        parcel.setParcelNumber("P-1");
        // Saved and imported through separate handler instances, so this handler learns of the
        // shipment only through the database.
        new DBHandlerShipment(profile).saveRecord(shipment);
        new DBHandlerShipment(profile).importParcels(shipment, false);

        // The lookup by parcel finds the shipment that the other handler saved.
        assertEquals("Primalac", handler.getShipmentForParcel(parcel).getReceiverName());
        // a change by another handler (another client) is seen by the next getRecords
        assertEquals(1, handler.getRecords().size());
    }
}
