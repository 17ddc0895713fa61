/*
 * Runs the session jobs against an in-process stub server that reads and writes plain files under
 * s_server, with the program's proxy pointed at it. setUp builds a temporary workspace and starts
 * the local data source and the stub once for the whole class. logIn then saves a fresh profile
 * both locally and in the stub's profiles folder and logs it in. Each test runs a job and checks
 * one of three things: the local free-number count, the files left at the stub, or the database.
 * The database, the stub's files and the static connection flag carry over between tests, so
 * counts are taken as baselines and logIn resets the flag.
 */
package rs.cynelin.expedit.cclient.jobs;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import e10.EndOfTheDayReport;
import e10.UserProfile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.stubs.StubServer;

/**
 * A logged-in session against the stub courier: number ranges (asked by hand and by the
 * guardian), external shipments for printing, end-of-day reports sent again.
 */
class SessionJobsTest
{
    /**
     * Static, so JUnit creates one folder for the whole class; the workspace and the stub's data
     * both live under it.
     */
    @TempDir
    static Path s_temp;

    /**
     * Folder data/server under the temporary folder; tests write the stub's input here and count
     * what it stored, for example the files in series and eobd.
     */
    private static File s_server;
    private static StubServer s_stub;
    /**
     * Incremented by every logIn, so each test's profile gets distinct values: the third test to
     * run gets UID-3, Klijent 3 and CargoNetID 1003. Profiles from earlier tests stay in the
     * database.
     */
    private static int s_profileCount;

    /**
     * Profile logged in for the current test; its local UID selects its rows in the SQL updates on
     * TRKSERIE.
     */
    private UserProfile m_profile;

    @BeforeAll
    static void setUp() throws Exception
    {
        Path workspace = Files.createDirectories(s_temp.resolve("ws"));
        // Set first so that the calls below work in the temporary workspace.
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        Files.writeString(workspace.resolve("expedit.properties"), "country=RS\ncustomer=CITY_EXPRESS_SERBIA\nserver.protocol=http\n");
        // Starts the local database once for the whole class; tearDown stops it.
        DataSourceManager.getDataSource().initDataSource(new NullProgressMonitor(), 1000);
        s_server = s_temp.resolve("data/server").toFile();
        // Port 0 lets the stub pick a free port, which getPort reads back; the stub's root is the
        // parent of s_server, the data folder.
        s_stub = new StubServer(0, s_server.getParentFile());
        // Routes the program's requests through the stub, with an empty proxy user and password.
        ProxySettings.getInstance().setProxy("127.0.0.1", Integer.toString(s_stub.getPort()), "", "");
    }

    @AfterAll
    static void tearDown()
    {
        // Stops the stub and the data source that setUp started once.
        s_stub.stop();
        DataSourceManager.getDataSource().stopDataSource();
    }

    /** A profile the courier knows, with automatic number ranges, logged in. */
    @BeforeEach
    void logIn() throws Exception
    {
        s_profileCount++;
        m_profile = DataTypesFactory.createUserProfile();
        m_profile.setUniqueServerUID("UID-" + s_profileCount);
        m_profile.setName("Klijent " + s_profileCount);
        m_profile.setCargoNetID(1000 + s_profileCount);
        m_profile.setCountryCode("SERBIA");
        m_profile.setServiceCenter(11);
        m_profile.setConfirmed(true);
        // Turned on so that ranges can be asked for without a user action, as the guardian test
        // expects.
        m_profile.setAutoNumberRangesAsignmentEnabled(true);
        // Saved locally and written as XML to the stub's profiles folder, so the client and the
        // stub both know the same profile.
        new DBHandlerUserProfile().saveRecord(m_profile);
        write("profiles/" + m_profile.getUniqueServerUID() + ".xml", m_profile.xmlText());
        SessionDataProvider.getInstance().setLoggedIn(true, m_profile);
        // Reset before every test because some tests set the flag to false to act as if there were
        // no connection.
        CommunicationUtils.SERVER_CONNECTION_ALIVE = true;
    }

    /**
     * Writes a file under s_server, creating missing parent folders so that nested paths such as
     * outbox/UID-1/ work.
     */
    private static void write(String p_path, String p_text) throws Exception
    {
        File file = new File(s_server, p_path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), p_text);
    }

    /**
     * schedule then join waits for one run to finish. cancel afterwards drops any run the job
     * scheduled for itself, as the offline shipment job does. getResult gives the status of the
     * finished run.
     */
    private static IStatus run(Job p_job) throws InterruptedException
    {
        p_job.schedule();
        p_job.join();
        p_job.cancel();
        return p_job.getResult();
    }

    private static int freeNumbers()
    {
        // Free numbers of the local tracking series, taken from the first element of the count
        // array.
        return DataProvider.getInstance().getDBHandlerTrackingSeries().getAvailableNumbersCount()[0];
    }

    private static int seriesAtServer()
    {
        String[] files = new File(s_server, "series").list();
        // File.list returns null while the series folder does not exist yet; that case counts as
        // 0.
        return files == null ? 0 : files.length;
    }

    private static void waitForFreeNumbers(int p_count) throws InterruptedException
    {
        // Polls up to 150 times at 100 ms, about 15 seconds, then asserts, so a timeout reports
        // the count actually reached.
        for (int i = 0; i < 150 && freeNumbers() != p_count; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(p_count, freeNumbers());
    }

    @Test
    void guardianAsksForARangeWhenNoneIsLeftOrAtTheWarningLevel() throws Exception
    {
        // Scheduled directly rather than through run, because the test waits while the guardian
        // keeps working and cancels it in finally.
        Job guardian = new SessionFlagStatusGuardianJob();
        guardian.schedule();
        try
        {
            // With no numbers left, the guardian asks for a range at once; 1000 is the size of one
            // range from the stub.
            waitForFreeNumbers(1000);
            // 1000 free, above the series' warning level of 100: no more asked
            Thread.sleep(6000);
            assertEquals(1000, freeNumbers());

            // Marking 900 of the 1000 numbers as used leaves 100, the warning level, so the
            // guardian asks for another range: 100 + 1000 = 1100.
            DBDirect.getInstance().executeUpdate("UPDATE TRKSERIE SET USEDAMOUNT = 900 WHERE USERUID = " + m_profile.getUID());
            waitForFreeNumbers(1100);
        }
        finally
        {
            // Cancelled in finally so that a failed assertion does not leave the guardian running
            // into later tests.
            guardian.cancel();
        }
    }

    @Test
    void rangeIsSavedAndNoneIsAskedAtTheMaximumOrOffline() throws Exception
    {
        // Baseline, since the stub keeps series files from earlier tests.
        int series = seriesAtServer();
        run(new FetchSoapNumberRangeJob(false));
        assertEquals(1000, freeNumbers());
        // The stub stores each range it hands out as one file in series.
        assertEquals(series + 1, seriesAtServer());

        // 5000 free numbers is the most a profile may hold: nothing is asked
        DBDirect.getInstance().executeUpdate("UPDATE TRKSERIE SET INITIALAMOUNT = 5000 WHERE USERUID = " + m_profile.getUID());
        // A request skipped at the maximum counts as a failed attempt: the count goes up by one
        // and no series file is added.
        int failures = SessionDataProvider.getInstance().getSoapRequestAttemptFailureCount();
        run(new FetchSoapNumberRangeJob(false));
        assertEquals(series + 1, seriesAtServer());
        assertEquals(failures + 1, SessionDataProvider.getInstance().getSoapRequestAttemptFailureCount());

        // no connection to the server: cancelled without asking
        CommunicationUtils.SERVER_CONNECTION_ALIVE = false;
        // With the flag false, the job ends with CANCEL severity and the stub gets no request.
        assertEquals(IStatus.CANCEL, run(new FetchSoapNumberRangeJob(false)).getSeverity());
        assertEquals(series + 1, seriesAtServer());
    }

    @Test
    void externalShipmentForPrintingIsSavedOnceAndAskedForAgainAfterAnOfflineRun() throws Exception
    {
        String shipment = "<xml-fragment xmlns:e10=\"http://expedit.cynelin.rs/e10\"><e10:OwnerUUID>" + m_profile.getUniqueServerUID()
                + "</e10:OwnerUUID><e10:Shipment><e10:UID>0</e10:UID><e10:UserUID>0</e10:UserUID><e10:ReferenceNr>EXT-1</e10:ReferenceNr>"
                + "<e10:ReceiverName>Petar</e10:ReceiverName><e10:Packets><e10:ParcelNumber>P-1</e10:ParcelNumber></e10:Packets></e10:Shipment></xml-fragment>";
        String outbox = "outbox/" + m_profile.getUniqueServerUID() + "/";
        // Files in the profile's outbox are named index.CODE.Type.xml; the stub hands them to the
        // job and then removes them.
        write(outbox + "1.EXT_SHP_PRT_RSP.OwnedShipment.xml", shipment);

        run(new FetchExternalShipmentsForPrintingJob());
        // The same shipment, with the same reference, is offered again under another index, to
        // check that it is not saved a second time.
        write(outbox + "3.EXT_SHP_PRT_RSP.OwnedShipment.xml", shipment);
        run(new FetchExternalShipmentsForPrintingJob());

        // One record with reference EXT-1, despite two deliveries.
        assertEquals(1, DataProvider.getInstance().getDBHandlerShipment().getRecords().size());
        assertEquals("EXT-1", DataProvider.getInstance().getDBHandlerShipment().getRecords().get(0).getReferenceNr());
        // Every delivered outbox file is gone from the stub.
        assertArrayEquals(new String[0], new File(s_server, outbox).list());

        // no connection to the server: asked for again later
        CommunicationUtils.SERVER_CONNECTION_ALIVE = false;
        Job offline = new FetchExternalShipmentsForPrintingJob();
        offline.schedule();
        // Polls up to 100 times at 100 ms while the job is waiting or running.
        for (int i = 0; i < 100 && (offline.getState() == Job.WAITING || offline.getState() == Job.RUNNING); i++)
        {
            Thread.sleep(100);
        }
        // SLEEPING means the offline run rescheduled the job with a delay instead of ending, so it
        // will ask again later; cancel stops that rerun.
        assertEquals(Job.SLEEPING, offline.getState());
        offline.cancel();
    }

    @Test
    void unconfirmedReportsOfTheLastDayAreSentAgainAndMarked() throws Exception
    {
        DBHandlerEOBD handler = DataProvider.getInstance().getDBHandlerEOBD();
        // Printed 2 and 30 hours ago; both are unconfirmed and not delivered.
        EndOfTheDayReport recent = report(-2);
        EndOfTheDayReport old = report(-30);
        handler.saveRecord(recent);
        handler.saveRecord(old);

        // Only the report of the last day is sent again: 2 hours back is inside that day, 30 hours
        // back is not.
        run(new SendRepeatedEOBDsJob());

        // The older report is still listed as unconfirmed while the recent one is not, so the job
        // marked only the report it sent.
        assertEquals("[" + old.getUID() + "]", DBDirect.getInstance().getUnconfirmedEOBDsUIDs(48).toString());
        // The stub stored exactly one report in eobd.
        assertEquals(1, new File(s_server, "eobd").list().length);
    }

    /**
     * Builds an unconfirmed, undelivered report for the logged-in profile; a negative p_hours
     * moves its print time into the past.
     */
    private EndOfTheDayReport report(int p_hours)
    {
        EndOfTheDayReport report = EndOfTheDayReport.Factory.newInstance();
        report.setUserProfile(m_profile);
        Calendar printed = Calendar.getInstance();
        printed.add(Calendar.HOUR_OF_DAY, p_hours);
        report.setPrintTimestamp(printed);
        report.setNumberOfParcelsValid(3);
        report.setDeliveredToServer(false);
        report.setServerConfirmed(false);
        return report;
    }
}
