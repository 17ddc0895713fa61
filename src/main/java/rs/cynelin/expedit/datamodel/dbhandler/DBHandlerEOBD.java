/*
 * Stores and loads end-of-the-day reports of one user profile. saveRecord writes the report's XML
 * together with columns for the owner, print time and the two delivery flags, and query reads
 * those flag columns back over the flags parsed from the XML. A handler's list is empty until
 * reload runs; getStoredCopyReport is static and finds a report by UID alone, whatever its owner.
 */
package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlException;

import e10.EndOfTheDayReport;
import e10.UserProfile;
import rs.cynelin.expedit.common.AppUtils;

/**
 * End-of-the-day reports (table EOBDReport); the delivery flags are columns, set apart from the stored copy.
 */
public class DBHandlerEOBD
{
    private final UserProfile m_profile;
    /**
     * Starts empty, so getRecords returns an empty list until reload is called.
     */
    private List<EndOfTheDayReport> m_records = new ArrayList<EndOfTheDayReport>();

    public DBHandlerEOBD(UserProfile p_profile)
    {
        m_profile = p_profile;
    }

    /** The stored copy of a report with its current delivery flags, null when there is none. */
    public static EndOfTheDayReport getStoredCopyReport(int p_uid)
    {
        List<EndOfTheDayReport> reports = query("WHERE UID = ?", p_uid);
        // An empty list, from no matching row, an unparsable row or a database error, gives null.
        return reports.isEmpty() ? null : reports.get(0);
    }

    public DBResponse saveRecord(final EndOfTheDayReport p_report)
    {
        try
        {
            // The delivery flags go into columns of their own so query can take them from there;
            // the callback gives an inserted report its new UID.
            DBAccess.save("EOBDReport", p_report.getUID(), new String[] { "USERUID", "printTimestamp", "deliveredToServer", "serverConfirmed" },
                    new Object[] { m_profile.getUID(), p_report.getPrintTimestamp(), p_report.getDeliveredToServer(), p_report.getServerConfirmed() },
                    p_report, uid -> p_report.setUID(uid));
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }

    /** The profile's reports, as last loaded. */
    public List<EndOfTheDayReport> getRecords()
    {
        return m_records;
    }

    /** Loads the profile's reports again. */
    public void reload()
    {
        // The old list is replaced even when query fails and returns fewer or no reports.
        m_records = query("WHERE USERUID = ? ORDER BY UID", m_profile.getUID());
    }

    private static List<EndOfTheDayReport> query(String p_where, Object p_param)
    {
        List<EndOfTheDayReport> reports = new ArrayList<EndOfTheDayReport>();
        // Each where clause passed in has exactly one placeholder, bound below.
        String sql = "SELECT RECORDXML, deliveredToServer, serverConfirmed FROM EOBDReport " + p_where;
        try (PreparedStatement statement = DBAccess.connection().prepareStatement(sql))
        {
            statement.setObject(1, p_param);
            try (ResultSet rs = statement.executeQuery())
            {
                while (rs.next())
                {
                    try
                    {
                        EndOfTheDayReport report = EndOfTheDayReport.Factory.parse(rs.getString(1));
                        // The column values win over the flags in the stored XML.
                        report.setDeliveredToServer(rs.getBoolean(2));
                        report.setServerConfirmed(rs.getBoolean(3));
                        reports.add(report);
                    }
                    catch (XmlException e)
                    {
                        // An unparsable row is logged and skipped, so fewer reports than rows may
                        // return.
                        AppUtils.getLogger().logException(e);
                    }
                }
            }
        }
        catch (SQLException e)
        {
            // A database error returns the reports read so far instead of throwing.
            DBAccess.failed(e);
        }
        return reports;
    }
}
