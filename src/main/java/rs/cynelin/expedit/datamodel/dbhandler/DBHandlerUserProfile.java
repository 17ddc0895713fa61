package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;


import e10.AbstractRecordType;
import e10.UserProfile;
import rs.cynelin.expedit.common.gui.i18n.Messages;

/**
 * User profiles (table USERPROFILE): key columns UNIQUESERVERUID, PIB, INVALIDATED plus the record's XML.
 */
public class DBHandlerUserProfile
{
    private static final String SELECT = "SELECT RECORDXML FROM USERPROFILE ";

    /**
     * Saves a UserProfile: the stored profile of the same courier account (UniqueServerUID) is updated, else the one
     * of the record's UID; otherwise it is inserted with a new UID.
     */
    public DBResponse saveRecord(AbstractRecordType p_record)
    {
        final UserProfile profile = (UserProfile) p_record;
        try
        {
            if (profile.getUniqueServerUID() != null)
            {
                final int storedUID = DBAccess.queryInt("SELECT UID FROM USERPROFILE WHERE UNIQUESERVERUID = ?", profile.getUniqueServerUID());
                if (storedUID > 0)
                {
                    profile.setUID(storedUID);
                }
            }
            DBAccess.save("USERPROFILE", profile.getUID(), new String[] { "UNIQUESERVERUID", "PIB", "NAME", "INVALIDATED" },
                    new Object[] { profile.getUniqueServerUID(), profile.getPIB(), profile.getName(), profile.getInvalidated() }, profile, uid -> profile.setUID(uid));
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }

    /** Deletes the profile with its services, billing options and tracking series. */
    public DBResponse deleteRecord(UserProfile p_profile)
    {
        try
        {
            for (String table : new String[] { "SERVICE", "BILLINGOPTION", "TRKSERIE" })
            {
                DBAccess.update("DELETE FROM " + table + " WHERE USERUID = ?", p_profile.getUID());
            }
            DBAccess.update("DELETE FROM USERPROFILE WHERE UID = ?", p_profile.getUID());
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }

    /** The profiles in use (not invalidated). */
    public List<UserProfile> getRecords()
    {
        return query("WHERE INVALIDATED = FALSE ORDER BY UID");
    }

    public List<UserProfile> getInvalidatedRecords()
    {
        return query("WHERE INVALIDATED = TRUE ORDER BY UID");
    }

    /** The stored profile of the courier's account, null if unknown. */
    public UserProfile getUserProfileByUniqueServerUID(String p_uniqueServerUID)
    {
        List<UserProfile> profiles = query("WHERE UNIQUESERVERUID = ? ORDER BY UID", p_uniqueServerUID);
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    /**
     * Applies the courier's copy of a profile to the stored one (the local UID, password and workspace settings stay)
     * and returns what changed, for the user. Unknown profiles are added only from an offline (manual) answer.
     */
    public List<String> updateFromServerInfo(UserProfile p_serverProfile, boolean p_offline)
    {
        List<String> messages = new ArrayList<String>();
        UserProfile local = getUserProfileByUniqueServerUID(p_serverProfile.getUniqueServerUID());
        if (local == null)
        {
            if (p_offline)
            {
                p_serverProfile.setUID(0);
                if (saveRecord(p_serverProfile).isOK())
                {
                    messages.add(String.format(Messages.DBHandlerUserProfile_4, p_serverProfile.getName()));
                }
            }
            return messages;
        }
        if (!local.getConfirmed() && p_serverProfile.getConfirmed())
        {
            messages.add(String.format(Messages.DBHandlerUserProfile_0, p_serverProfile.getName()));
        }
        if (local.getBlocked() != p_serverProfile.getBlocked())
        {
            messages.add(String.format(p_serverProfile.getBlocked() ? Messages.DBHandlerUserProfile_1 : Messages.DBHandlerUserProfile_2, p_serverProfile.getName()));
        }
        if (!Objects.equals(local.getName(), p_serverProfile.getName()))
        {
            messages.add(String.format(Messages.DBHandlerUserProfile_3, local.getName(), p_serverProfile.getName()));
        }
        p_serverProfile.setUID(local.getUID());
        p_serverProfile.setPassword(local.getPassword());
        if (local.getWorkspaceConfigurationProfile() != null)
        {
            p_serverProfile.setWorkspaceConfigurationProfile(local.getWorkspaceConfigurationProfile());
        }
        DBResponse response = saveRecord(p_serverProfile);
        if (!response.isOK())
        {
            messages.add(response.getMessage());
        }
        return messages;
    }

    private static List<UserProfile> query(String p_where, Object... p_params)
    {
        return DBAccess.queryRecords(UserProfile.Factory::parse, SELECT + p_where, p_params);
    }
}
