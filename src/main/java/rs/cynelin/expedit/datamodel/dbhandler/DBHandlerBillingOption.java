package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;

import e10.BillingOption;
import e10.UserProfile;

/**
 * Billing options of one user profile (table BILLINGOPTION): one record per option code.
 */
public class DBHandlerBillingOption
{
    private final UserProfile m_profile;

    public DBHandlerBillingOption(UserProfile p_profile)
    {
        m_profile = p_profile;
    }

    /** Stores the option, replacing the profile's stored option of the same code. */
    public DBResponse saveRecord(final BillingOption p_record)
    {
        p_record.setUserUID(m_profile.getUID());
        try
        {
            int uid = DBAccess.queryInt("SELECT UID FROM BILLINGOPTION WHERE USERUID = ? AND OPTIONCODE = ?", m_profile.getUID(), p_record.getBillingOptionCode());
            p_record.setUID(uid);
            DBAccess.save("BILLINGOPTION", uid, new String[] { "USERUID", "OPTIONCODE" }, new Object[] { m_profile.getUID(), p_record.getBillingOptionCode() },
                    p_record, newUid -> p_record.setUID(newUid));
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }
}
