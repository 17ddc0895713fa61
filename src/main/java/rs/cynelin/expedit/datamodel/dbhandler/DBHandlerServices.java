package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;

import e10.Service;
import e10.UserProfile;

/**
 * Services of one user profile (table SERVICE).
 */
public class DBHandlerServices
{
    private final UserProfile m_profile;

    public DBHandlerServices(UserProfile p_profile)
    {
        m_profile = p_profile;
    }

    /** Deletes all services of the profile (before they are imported again). */
    public void flush()
    {
        try
        {
            DBAccess.update("DELETE FROM SERVICE WHERE USERUID = ?", m_profile.getUID());
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
        }
    }

    /** Updates the profile's record of the same UID, else inserts it with a new UID. */
    public DBResponse saveRecord(final Service p_record)
    {
        p_record.setUserUID(m_profile.getUID());
        try
        {
            p_record.setUID(DBAccess.queryInt("SELECT UID FROM SERVICE WHERE UID = ? AND USERUID = ?", p_record.getUID(), m_profile.getUID()));
            DBAccess.save("SERVICE", p_record.getUID(), new String[] { "USERUID" }, new Object[] { m_profile.getUID() }, p_record, uid -> p_record.setUID(uid));
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }
}
