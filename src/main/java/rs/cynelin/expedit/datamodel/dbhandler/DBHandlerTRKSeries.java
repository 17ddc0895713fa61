package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;
import java.util.List;


import e10.TrackingSerie;
import e10.UserProfile;

/**
 * Tracking-number series (table TRKSERIE); counts are of the given profile's usable series
 * (active, enabled, confirmed, not expired). A series is identified by its base code and group code.
 */
public class DBHandlerTRKSeries
{
    static final String USABLE = "USABLE = TRUE AND (VALIDTO IS NULL OR VALIDTO > CURRENT_TIMESTAMP)";

    private final UserProfile m_profile;

    /** p_profile may be null (nobody logged in): then no numbers are available. */
    public DBHandlerTRKSeries(UserProfile p_profile)
    {
        m_profile = p_profile;
    }

    /** [0] = free numbers of series not reserved, [1] = free numbers of reserved series. */
    public int[] getAvailableNumbersCount()
    {
        int[] counts = new int[2];
        if (m_profile == null)
        {
            return counts;
        }
        try
        {
            String sql = "SELECT SUM(INITIALAMOUNT - USEDAMOUNT) FROM TRKSERIE WHERE USERUID = ? AND RESERVED = ? AND " + USABLE;
            counts[0] = DBAccess.queryInt(sql, m_profile.getUID(), false);
            counts[1] = DBAccess.queryInt(sql, m_profile.getUID(), true);
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
        }
        return counts;
    }

    /** The highest warning level of the profile's usable series: at or below it, new numbers are needed. */
    public int getWarningNumbersLevel()
    {
        if (m_profile == null)
        {
            return 0;
        }
        try
        {
            return DBAccess.queryInt("SELECT MAX(WARNINGLEVEL) FROM TRKSERIE WHERE USERUID = ? AND " + USABLE, m_profile.getUID());
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
            return 0;
        }
    }

    /**
     * Takes the next free number of the profile's usable series that are not reserved (the oldest series first)
     * and counts it as used.
     *
     * @return the number, null when no such series has a free number
     */
    public String takeNextNumber()
    {
        if (m_profile == null)
        {
            return null;
        }
        List<TrackingSerie> series = DBAccess.queryRecords(TrackingSerie.Factory::parse,
                "SELECT RECORDXML FROM TRKSERIE WHERE USERUID = ? AND RESERVED = FALSE AND USEDAMOUNT < INITIALAMOUNT AND " + USABLE + " ORDER BY UID",
                m_profile.getUID());
        if (series.isEmpty())
        {
            return null;
        }
        TrackingSerie serie = series.get(0);
        int number = serie.getBaseCode() + serie.getUsedAmount();
        serie.setUsedAmount(serie.getUsedAmount() + 1);
        return saveRecord(serie).isOK() ? Integer.toString(number) : null;
    }

    /** Whether the series is stored; null when the database cannot tell. */
    public Boolean checkIfSerieExists(TrackingSerie p_serie)
    {
        try
        {
            return DBAccess.queryInt("SELECT COUNT(*) FROM TRKSERIE WHERE BASECODE = ? AND GROUPCODE = ?", p_serie.getBaseCode(), p_serie.getGroupCode()) > 0;
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
            return null;
        }
    }

    /** Stores the series (replacing the stored one of its codes) for the profile of its UserUniqueServerUID (its UserUID when that is unknown). */
    public DBResponse saveRecord(final TrackingSerie p_serie)
    {
        try
        {
            List<String> owner = DBAccess.queryStrings("SELECT UID FROM USERPROFILE WHERE UNIQUESERVERUID = ? ORDER BY UID", p_serie.getUserUniqueServerUID());
            if (!owner.isEmpty())
            {
                p_serie.setUserUID(Integer.parseInt(owner.get(0)));
            }
            p_serie.setUID(DBAccess.queryInt("SELECT UID FROM TRKSERIE WHERE BASECODE = ? AND GROUPCODE = ?", p_serie.getBaseCode(), p_serie.getGroupCode()));
            boolean usable = p_serie.getActive() && p_serie.getEnabled() && p_serie.getConfirmed();
            DBAccess.save("TRKSERIE", p_serie.getUID(),
                    new String[] { "USERUID", "USERUNIQUESERVERUID", "BASECODE", "GROUPCODE", "INITIALAMOUNT", "USEDAMOUNT", "WARNINGLEVEL", "USABLE", "RESERVED", "VALIDTO" },
                    new Object[] { p_serie.getUserUID(), p_serie.getUserUniqueServerUID(), p_serie.getBaseCode(), p_serie.getGroupCode(), p_serie.getInitialAmount(),
                            p_serie.getUsedAmount(), p_serie.getWarningLevel(), usable, p_serie.getReserved(), p_serie.getValidTo() },
                    p_serie, uid -> p_serie.setUID(uid));
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }

    public DBResponse deleteRecord(TrackingSerie p_serie)
    {
        try
        {
            DBAccess.update("DELETE FROM TRKSERIE WHERE BASECODE = ? AND GROUPCODE = ?", p_serie.getBaseCode(), p_serie.getGroupCode());
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }

    /** The profile's series; all series when the handler has no profile. */
    public List<TrackingSerie> getRecords()
    {
        return m_profile == null ? DBAccess.queryRecords(TrackingSerie.Factory::parse, "SELECT RECORDXML FROM TRKSERIE ORDER BY UID")
                : DBAccess.queryRecords(TrackingSerie.Factory::parse, "SELECT RECORDXML FROM TRKSERIE WHERE USERUID = ? ORDER BY UID", m_profile.getUID());
    }
}
