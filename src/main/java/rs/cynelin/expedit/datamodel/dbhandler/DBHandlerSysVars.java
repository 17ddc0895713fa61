package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import rs.cynelin.expedit.common.types.SYSVARS;

/**
 * Persistent system variables: one text value per SYSVARS key (table SYSVARS).
 */
public class DBHandlerSysVars
{
    /** The value, null when unset (or on error). */
    public static String getSysVar(SYSVARS p_key)
    {
        try
        {
            List<String> values = DBAccess.queryStrings("SELECT VAL FROM SYSVARS WHERE NAME = ?", p_key.name());
            return values.isEmpty() ? null : values.get(0);
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
            return null;
        }
    }

    /** The value as a flag, null when unset. */
    public static Boolean getSysVarAsBoolean(SYSVARS p_key)
    {
        String value = getSysVar(p_key);
        return value == null ? null : Boolean.valueOf(value.trim());
    }

    /** Stores the value; null removes the variable. */
    public static void saveVar(SYSVARS p_key, String p_value)
    {
        try
        {
            if (p_value == null)
            {
                DBAccess.update("DELETE FROM SYSVARS WHERE NAME = ?", p_key.name());
            }
            else if (DBAccess.update("UPDATE SYSVARS SET VAL = ? WHERE NAME = ?", p_value, p_key.name()) == 0)
            {
                DBAccess.update("INSERT INTO SYSVARS (NAME, VAL) VALUES (?, ?)", p_key.name(), p_value);
            }
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
        }
    }

    public static void saveVars(Map<SYSVARS, String> p_vars)
    {
        for (Map.Entry<SYSVARS, String> entry : p_vars.entrySet())
        {
            saveVar(entry.getKey(), entry.getValue());
        }
    }
}
