/*
 * Gives the program one shared object for reaching the workspace licence, the stored user and
 * reseller profiles, and the record handlers that work on behalf of the logged-in profile. The
 * licence is parsed on first request and then kept; a failed parse leaves it null, so the next
 * request tries again. The tracking-series, shipment, EOBD and customer handlers are tied to the
 * session's profile. Each of their getters first runs checkHandlers, which builds all four anew
 * when the session's profile is not the object they were built for. Two static routines maintain
 * the TRKSERIE table directly, outside any handler.
 */
package rs.cynelin.expedit.datamodel;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import org.apache.xmlbeans.XmlOptions;

import e10.ResellerProfile;
import e10.TrackingSerie;
import e10.UserLicence;
import e10.UserProfile;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerResellerProfile;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Access to the licence, the stored profiles and the record handlers of the logged-in profile.
 */
public class DataProvider
{
    private static final String LICENCE_FILE_NAME = "licence.xml";

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final DataProvider INSTANCE = new DataProvider();

    /**
     * Unlike the four handlers below, the profile handlers take no profile, so one pair serves
     * every session.
     */
    private final DBHandlerUserProfile m_userProfileHandler = new DBHandlerUserProfile();
    private final DBHandlerResellerProfile m_resellerProfileHandler = new DBHandlerResellerProfile();
    private UserLicence m_licence;
    /**
     * Compared by identity in checkHandlers; it starts null, which is why checkHandlers also tests
     * the tracking handler for null on the first call.
     */
    private UserProfile m_handlersProfile;
    private DBHandlerTRKSeries m_trackingSeriesHandler;
    private DBHandlerShipment m_shipmentHandler;
    private DBHandlerEOBD m_eobdHandler;
    private DBHandlerCustomer m_customerHandler;

    public static DataProvider getInstance()
    {
        return INSTANCE;
    }

    /** Removes tracking series that are expired or used up. */
    public static void _internalCleanupTrackingSystem()
    {
        try
        {
            // Removes a series once its VALIDTO lies in the past or its used count has reached its
            // initial count. A failure is only logged, so callers get no sign that nothing was
            // deleted.
            DBDirect.getInstance().executeUpdate("DELETE FROM TRKSERIE WHERE VALIDTO < CURRENT_TIMESTAMP OR USEDAMOUNT >= INITIALAMOUNT");
        }
        catch (SQLException e)
        {
            AppUtils.getLogger().logException(e);
        }
    }

    /** Derives the counting columns of every stored series from its record again, then marks the counting system 2.0. */
    public static void _internalTransformToTrackingSystem_2_0()
    {
        // Made with no profile. Saving each record back rewrites the row's key columns from the
        // record.
        DBHandlerTRKSeries handler = new DBHandlerTRKSeries(null);
        for (TrackingSerie serie : handler.getRecords())
        {
            handler.saveRecord(serie);
        }
        // The flag is written only after the loop has saved every series.
        DBHandlerSysVars.saveVar(SYSVARS.TRK_NUMBERS_COUNTING_SYSTEM_2_0, Boolean.TRUE.toString());
    }

    /** The licence of the workspace (licence.xml, root element of any name), null when it is missing or unreadable. */
    public synchronized UserLicence getUserLicence()
    {
        // The method is synchronized, so concurrent first calls parse the file once.
        if (m_licence == null)
        {
            try
            {
                m_licence = UserLicence.Factory.parse(new File(WorkspaceUtils.getRootFolder(), LICENCE_FILE_NAME), new XmlOptions().setLoadReplaceDocumentElement(null));
            }
            catch (Exception e)
            {
                AppUtils.getLogger().logException(e);
            }
        }
        return m_licence;
    }

    /** The profile of the logged-in user, null when nobody is logged in. */
    public UserProfile getUserProfile()
    {
        // The check comes first, so no session provider is needed; without one the answer is null.
        return SessionDataProvider.isSessionDataProviderCreated() ? SessionDataProvider.getInstance().getUserProfile() : null;
    }

    /** The stored profiles that are not invalidated. */
    public List<UserProfile> getUserProfiles()
    {
        return m_userProfileHandler.getRecords();
    }

    public ResellerProfile getResellerProfile()
    {
        return m_resellerProfileHandler.getRecord();
    }

    public DBHandlerUserProfile getDBHandlerUserProfile()
    {
        return m_userProfileHandler;
    }

    public DBHandlerResellerProfile getDBHandlerResellerProfile()
    {
        return m_resellerProfileHandler;
    }

    /** The handlers of the logged-in profile are made anew when another profile logs in. */
    private synchronized void checkHandlers()
    {
        UserProfile profile = getUserProfile();
        // The test is by reference. A different UserProfile object with the same content still
        // causes a rebuild. With nobody logged in, the first call builds handlers for a null
        // profile.
        if (m_trackingSeriesHandler == null || profile != m_handlersProfile)
        {
            m_handlersProfile = profile;
            m_trackingSeriesHandler = new DBHandlerTRKSeries(profile);
            m_shipmentHandler = new DBHandlerShipment(profile);
            m_eobdHandler = new DBHandlerEOBD(profile);
            m_customerHandler = new DBHandlerCustomer(profile);
        }
    }

    /**
     * A handler a caller keeps from an earlier call stays bound to the profile that was logged in
     * then.
     */
    public DBHandlerTRKSeries getDBHandlerTrackingSeries()
    {
        checkHandlers();
        return m_trackingSeriesHandler;
    }

    public DBHandlerShipment getDBHandlerShipment()
    {
        checkHandlers();
        return m_shipmentHandler;
    }

    public DBHandlerEOBD getDBHandlerEOBD()
    {
        checkHandlers();
        return m_eobdHandler;
    }

    public DBHandlerCustomer getDBHandlerCustomer()
    {
        checkHandlers();
        return m_customerHandler;
    }
}
