package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;
import java.util.List;


import e10.ResellerProfile;

/**
 * The reseller profile that activated the program (table RESELLERPROFILE).
 */
public class DBHandlerResellerProfile
{
    /** Stores the profile, replacing a stored one of the same courier account. */
    public DBResponse saveRecord(final ResellerProfile p_record)
    {
        try
        {
            p_record.setUID(DBAccess.queryInt("SELECT UID FROM RESELLERPROFILE WHERE UNIQUESERVERUID = ?", p_record.getUniqueServerUID()));
            DBAccess.save("RESELLERPROFILE", p_record.getUID(), new String[] { "UNIQUESERVERUID" }, new Object[] { p_record.getUniqueServerUID() },
                    p_record, uid -> p_record.setUID(uid));
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }

    /** The stored reseller profile, null when there is none. */
    public ResellerProfile getRecord()
    {
        List<ResellerProfile> records = DBAccess.queryRecords(ResellerProfile.Factory::parse, "SELECT RECORDXML FROM RESELLERPROFILE ORDER BY UID DESC");
        return records.isEmpty() ? null : records.get(0);
    }
}
