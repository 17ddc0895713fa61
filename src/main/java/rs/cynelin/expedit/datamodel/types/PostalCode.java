/*
 * Looks up postal codes with their cities in table POSTALCODE through the shared data source. Both
 * public lookups hand SQL and string parameters to query, which binds them in order and turns each
 * row into an immutable PostalCode. query reports an SQLException to the data source instead of
 * throwing it, so on failure callers get an empty or partial list.
 */
package rs.cynelin.expedit.datamodel.types;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * A postal code with its city, as imported into table POSTALCODE.
 */
public class PostalCode
{
    private final String m_postalCode;
    private final String m_city;

    public PostalCode(String p_postalCode, String p_city)
    {
        m_postalCode = p_postalCode;
        m_city = p_city;
    }

    /** The stored entry of the code and city (city compared ignoring case), null if unknown. */
    public static PostalCode getPostalCode(String p_postalCode, String p_city)
    {
        // Null arguments become empty strings and both are trimmed, so " 1000 " is matched as
        // "1000". UPPER on both sides makes "beograd" match a stored "Beograd".
        List<PostalCode> codes = query("SELECT POSTALCODE, CITY FROM POSTALCODE WHERE POSTALCODE = ? AND UPPER(CITY) = UPPER(?)",
                p_postalCode == null ? "" : p_postalCode.trim(), p_city == null ? "" : p_city.trim());
        // If several rows match, the first row returned is taken; no row, or a failed query, gives
        // null.
        return codes.isEmpty() ? null : codes.get(0);
    }

    /** All stored postal codes, ordered by code. */
    public static List<PostalCode> getPostalCodes()
    {
        return query("SELECT POSTALCODE, CITY FROM POSTALCODE ORDER BY POSTALCODE, CITY");
    }

    private static List<PostalCode> query(String p_sql, String... p_params)
    {
        List<PostalCode> codes = new ArrayList<PostalCode>();
        try (PreparedStatement statement = DataSourceManager.getDataSource().getConnection().prepareStatement(p_sql))
        {
            for (int i = 0; i < p_params.length; i++)
            {
                // JDBC parameters are numbered from 1, so p_params[0] fills the first question
                // mark.
                statement.setString(i + 1, p_params[i]);
            }
            try (ResultSet rs = statement.executeQuery())
            {
                while (rs.next())
                {
                    codes.add(new PostalCode(rs.getString(1), rs.getString(2)));
                }
            }
        }
        catch (SQLException e)
        {
            DataSourceManager.getDataSource().setDataSourceError(e);
        }
        return codes;
    }

    public String getPostalCode()
    {
        return m_postalCode;
    }

    public String getCity()
    {
        return m_city;
    }
}
