package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import e10.UserProfile;

/**
 * Direct SQL on the database, for checks and updates that need no record handler.
 */
public class DBDirect
{
    private static final DBDirect INSTANCE = new DBDirect();

    public static DBDirect getInstance()
    {
        return INSTANCE;
    }

    /** Whether a profile of the same client (VAT number and name) is stored; invalidated ones count if p_includeInvalidated. */
    public boolean checkIfClientExists(UserProfile p_profile, boolean p_includeInvalidated)
    {
        try
        {
            return DBAccess.queryInt("SELECT COUNT(*) FROM USERPROFILE WHERE PIB = ? AND UPPER(NAME) = UPPER(?) AND (INVALIDATED = FALSE OR INVALIDATED = ?)",
                    p_profile.getPIB(), p_profile.getName(), p_includeInvalidated) > 0;
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
            return false;
        }
    }

    /** Free numbers of all usable series of the profile's courier account, reserved ones included. */
    public int getAvailableNumbersForProfile(UserProfile p_profile)
    {
        try
        {
            return DBAccess.queryInt("SELECT SUM(INITIALAMOUNT - USEDAMOUNT) FROM TRKSERIE WHERE USERUNIQUESERVERUID = ? AND " + DBHandlerTRKSeries.USABLE,
                    p_profile.getUniqueServerUID());
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
            return 0;
        }
    }

    /** UIDs of the end-of-the-day reports printed within the last p_hours hours that the server has not confirmed. */
    public List<Integer> getUnconfirmedEOBDsUIDs(int p_hours)
    {
        List<Integer> uids = new ArrayList<Integer>();
        Calendar since = Calendar.getInstance();
        since.add(Calendar.HOUR_OF_DAY, -p_hours);
        try
        {
            for (String uid : DBAccess.queryStrings("SELECT UID FROM EOBDReport WHERE serverConfirmed = FALSE AND printTimestamp >= ? ORDER BY UID", since))
            {
                uids.add(Integer.valueOf(uid));
            }
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
        }
        return uids;
    }

    public int executeUpdate(String p_sql) throws SQLException
    {
        try (Statement statement = DBAccess.connection().createStatement())
        {
            return statement.executeUpdate(p_sql);
        }
    }

    /** Records a peer (another client of the network database) seen now by the profile's session. */
    public void insertPeerInformation(UserProfile p_profile, String p_macAddress, String p_ipAddress)
    {
        try
        {
            DBAccess.update("DELETE FROM PEER WHERE USERUID = ? AND MACADDRESS = ?", p_profile.getUID(), p_macAddress);
            DBAccess.update("INSERT INTO PEER (USERUID, MACADDRESS, IPADDRESS, SEEN) VALUES (?, ?, ?, CURRENT_TIMESTAMP)", p_profile.getUID(), p_macAddress, p_ipAddress);
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
        }
    }

    public void updateDB_defaultGoodsDescription(UserProfile p_profile, String p_defaultGoodsDescription)
    {
        p_profile.setDefaultGoodsDescription(p_defaultGoodsDescription);
        new DBHandlerUserProfile().saveRecord(p_profile);
    }
}
