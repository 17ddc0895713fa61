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
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.EDeliveryMethod;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Job 2 (DEMO profiles with services, billing options and series) and the handlers' rules.
 */
public class DBHandlersTest
{
    private static final DataProvider DATA = DataProvider.getInstance();

    @BeforeAll
    public static void setUpWorkspace() throws Exception
    {
        Path workspace = Files.createTempDirectory("expedit-ws");
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        Files.write(workspace.resolve("expedit.properties"), "country=RS\ncustomer=CITY_EXPRESS_SERBIA\n".getBytes(StandardCharsets.UTF_8));
        Files.write(workspace.resolve("licence.xml"), ("<UserLicence xmlns=\"http://expedit.cynelin.rs/e10\"><LicenceType>DEMO</LicenceType>"
                + "<CenterMandat><MandatCode>110</MandatCode></CenterMandat></UserLicence>").getBytes(StandardCharsets.UTF_8));
        DataSourceManager.getDataSource().initDataSource(new NullProgressMonitor(), 1000);
    }

    @AfterAll
    public static void stop()
    {
        DataSourceManager.getDataSource().stopDataSource();
    }

    /** The calls of ApplicationWorkbenchAdvisor.createDemoUsers (one service and option). */
    private static UserProfile createDemoProfile(int p_key, EUserProfileType p_type)
    {
        UserProfile profile = DataTypesFactory.createUserProfile();
        String uUID = String.format("000000000%1$d0000000000000000000%1$d", p_key);
        profile.setUniqueServerUID(uUID);
        profile.setServiceCenter(DATA.getUserLicence().getCenterMandatArray(0).getMandatCode());
        profile.setName(String.format("%02d Demo %s", p_key, p_type.getLabelText()));
        profile.setPIB("123456789");
        profile.setUserGroupName(p_type.getEnumName());
        profile.setPassword(CipherUtils.encryptPassword("expedit"));
        profile.setConfirmed(true);
        DATA.getDBHandlerUserProfile().saveRecord(profile);
        new DBHandlerServices(profile).saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.STANDARD.name(), true, true, 1, 1, true, true,
                p_type.getEnumName(), "GRP_DELIVERY_OPTION", EMandatsShipping.NATIONAL, uUID, null, true, null));
        new DBHandlerBillingOption(profile).saveRecord(DataTypesFactory.createBillingOption(profile.getUID(), EBillingOption.VALUE.name(), 1, true, true,
                p_type.getEnumName(), uUID));
        DATA.getDBHandlerTrackingSeries().saveRecord(createSerie(profile, 10000000 + 1000 * p_key, 1));
        return profile;
    }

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
    public void demoProfilesAreStoredWithTheirNumbers()
    {
        assertEquals("DEMO", DATA.getUserLicence().getLicenceType());
        UserProfile full = createDemoProfile(1, EUserProfileType.FULL_CLIENT);
        UserProfile cash = createDemoProfile(2, EUserProfileType.CASH_CLIENT);

        assertEquals(2, DATA.getUserProfiles().stream().filter(p -> p.getUID() == full.getUID() || p.getUID() == cash.getUID()).count());

        assertArrayEquals(new int[] { 0, 0 }, DATA.getDBHandlerTrackingSeries().getAvailableNumbersCount());
        SessionDataProvider.getInstance().setLoggedIn(true, full);
        assertArrayEquals(new int[] { 1000, 0 }, DATA.getDBHandlerTrackingSeries().getAvailableNumbersCount());
        assertEquals(100, DATA.getDBHandlerTrackingSeries().getWarningNumbersLevel());
        assertEquals(1000, DBDirect.getInstance().getAvailableNumbersForProfile(full));
        assertTrue(DBDirect.getInstance().checkIfClientExists(full, false));
        SessionDataProvider.getInstance().logOut();
    }

    @Test
    public void serverInfoUpdatesStoredProfile() throws Exception
    {
        UserProfile local = createDemoProfile(3, EUserProfileType.FULL_CLIENT);
        local.setConfirmed(false);
        DATA.getDBHandlerUserProfile().saveRecord(local);

        UserProfile server = UserProfile.Factory.parse(local.xmlText());
        server.setUID(77);
        server.setPassword("");
        server.setConfirmed(true);
        server.setBlocked(true);
        server.setName("03 Novo ime");
        List<String> messages = DATA.getDBHandlerUserProfile().updateFromServerInfo(server, false);

        assertEquals(Arrays.asList(String.format(Messages.DBHandlerUserProfile_0, "03 Novo ime"), String.format(Messages.DBHandlerUserProfile_1, "03 Novo ime"),
                String.format(Messages.DBHandlerUserProfile_3, local.getName(), "03 Novo ime")), messages);
        UserProfile stored = DATA.getDBHandlerUserProfile().getUserProfileByUniqueServerUID(local.getUniqueServerUID());
        assertTrue(stored.getBlocked() && stored.getUID() == local.getUID());
        assertTrue(CipherUtils.passwordMatch("expedit", stored.getPassword()));

        UserProfile unknown = UserProfile.Factory.parse(server.xmlText());
        unknown.setUniqueServerUID("unknown");
        assertTrue(DATA.getDBHandlerUserProfile().updateFromServerInfo(unknown, false).isEmpty());
        assertEquals(1, DATA.getDBHandlerUserProfile().updateFromServerInfo(unknown, true).size());

        DATA.getDBHandlerUserProfile().deleteRecord(stored);
        assertNull(DATA.getDBHandlerUserProfile().getUserProfileByUniqueServerUID(stored.getUniqueServerUID()));
    }

    @Test
    public void trackingSeriesExistAndAreCleanedUp()
    {
        UserProfile profile = createDemoProfile(4, EUserProfileType.CASH_CLIENT);
        TrackingSerie serie = createSerie(profile, 20000000, 1);
        serie.setUserUID(0);
        assertFalse(DATA.getDBHandlerTrackingSeries().checkIfSerieExists(serie));
        DATA.getDBHandlerTrackingSeries().saveRecord(serie);
        assertEquals(profile.getUID(), serie.getUserUID());
        assertTrue(DATA.getDBHandlerTrackingSeries().checkIfSerieExists(serie));
        assertEquals(2000, DBDirect.getInstance().getAvailableNumbersForProfile(profile));

        DATA.getDBHandlerTrackingSeries().deleteRecord(serie);
        assertFalse(DATA.getDBHandlerTrackingSeries().checkIfSerieExists(serie));

        TrackingSerie expired = createSerie(profile, 30000000, -1);
        TrackingSerie usedUp = createSerie(profile, 40000000, 1);
        usedUp.setUsedAmount(1000);
        DATA.getDBHandlerTrackingSeries().saveRecord(expired);
        DATA.getDBHandlerTrackingSeries().saveRecord(usedUp);
        assertEquals(1000, DBDirect.getInstance().getAvailableNumbersForProfile(profile));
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
        DBHandlerSysVars.saveVar(SYSVARS.PROXY_HOST, null);
        assertNull(DBHandlerSysVars.getSysVar(SYSVARS.PROXY_HOST));
    }

    @Test
    public void unconfirmedReportsOfTheLastHoursAreListed() throws Exception
    {
        UserProfile profile = createDemoProfile(5, EUserProfileType.FULL_CLIENT);
        DBHandlerEOBD handler = new DBHandlerEOBD(profile);
        EndOfTheDayReport recent = report(handler, -1, false);
        report(handler, -2, true);
        report(handler, -30, false);

        assertEquals(Arrays.asList(recent.getUID()), DBDirect.getInstance().getUnconfirmedEOBDsUIDs(2 * 12));
        DBDirect.getInstance().executeUpdate("UPDATE EOBDReport SET deliveredToServer=true, serverConfirmed=true WHERE UID=" + recent.getUID());
        assertTrue(DBDirect.getInstance().getUnconfirmedEOBDsUIDs(2 * 12).isEmpty());
        assertTrue(DBHandlerEOBD.getStoredCopyReport(recent.getUID()).getServerConfirmed());
        handler.reload();
        assertEquals(3, handler.getRecords().size());
    }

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
        UserProfile profile = createDemoProfile(6, EUserProfileType.FULL_CLIENT);
        DBHandlerShipment handler = new DBHandlerShipment(profile);
        handler.reloadIfChangedRemotely();
        Shipment shipment = Shipment.Factory.newInstance();
        shipment.setReceiverName("Primalac");
        Packet parcel = shipment.addNewPackets();
        parcel.setParcelNumber("P-1");
        new DBHandlerShipment(profile).saveRecord(shipment);
        new DBHandlerShipment(profile).importParcels(shipment, false);

        assertEquals("Primalac", handler.getShipmentForParcel(parcel).getReceiverName());
        // a change by another handler (another client) is seen by the next getRecords
        assertEquals(1, handler.getRecords().size());
    }
}
