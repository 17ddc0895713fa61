package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.IntConsumer;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * Plain JDBC helpers of the handlers: records are stored as key columns plus their XML text (RECORDXML).
 */
final class DBAccess
{
    private DBAccess()
    {
    }

    static Connection connection() throws SQLException
    {
        return DataSourceManager.getDataSource().getConnection();
    }

    private static PreparedStatement prepare(String p_sql, int p_keys, Object... p_params) throws SQLException
    {
        PreparedStatement statement = connection().prepareStatement(p_sql, p_keys);
        for (int i = 0; i < p_params.length; i++)
        {
            Object param = p_params[i];
            statement.setObject(i + 1, param instanceof Calendar ? new Timestamp(((Calendar) param).getTimeInMillis()) : param);
        }
        return statement;
    }

    static int update(String p_sql, Object... p_params) throws SQLException
    {
        try (PreparedStatement statement = prepare(p_sql, Statement.NO_GENERATED_KEYS, p_params))
        {
            return statement.executeUpdate();
        }
    }

    /** The first column of every row, as text. */
    static List<String> queryStrings(String p_sql, Object... p_params) throws SQLException
    {
        List<String> result = new ArrayList<String>();
        try (PreparedStatement statement = prepare(p_sql, Statement.NO_GENERATED_KEYS, p_params); ResultSet rs = statement.executeQuery())
        {
            while (rs.next())
            {
                result.add(rs.getString(1));
            }
        }
        return result;
    }

    /** Reads a record from its XML text. */
    interface IRecordParser<T>
    {
        T parse(String p_xml) throws XmlException;
    }

    /**
     * The records whose XML text is the first column of the rows; a failed query is recorded with the data source,
     * an unreadable record logged (the records read before it are answered).
     */
    static <T> List<T> queryRecords(IRecordParser<T> p_parser, String p_sql, Object... p_params)
    {
        List<T> records = new ArrayList<T>();
        try
        {
            for (String xml : queryStrings(p_sql, p_params))
            {
                try
                {
                    records.add(p_parser.parse(xml));
                }
                catch (XmlException e)
                {
                    AppUtils.getLogger().logException(e);
                }
            }
        }
        catch (SQLException e)
        {
            failed(e);
        }
        return records;
    }

    /** The first column of the first row as a number, 0 when there is none. */
    static int queryInt(String p_sql, Object... p_params) throws SQLException
    {
        try (PreparedStatement statement = prepare(p_sql, Statement.NO_GENERATED_KEYS, p_params); ResultSet rs = statement.executeQuery())
        {
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /**
     * Updates the record with the given UID, or inserts it and hands the new UID to p_setUid.
     * p_columns are the key columns (besides UID and RECORDXML), p_values their values.
     */
    static int save(String p_table, int p_uid, String[] p_columns, Object[] p_values, XmlObject p_record, IntConsumer p_setUid) throws SQLException
    {
        Object[] params = new Object[p_values.length + 2];
        System.arraycopy(p_values, 0, params, 0, p_values.length);
        if (p_uid > 0 && queryInt("SELECT COUNT(*) FROM " + p_table + " WHERE UID = ?", p_uid) > 0)
        {
            params[p_values.length] = p_record.xmlText();
            params[p_values.length + 1] = p_uid;
            update("UPDATE " + p_table + " SET " + String.join(" = ?, ", p_columns) + (p_columns.length > 0 ? " = ?, " : "")
                    + "RECORDXML = ? WHERE UID = ?", params);
            return p_uid;
        }
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < p_columns.length; i++)
        {
            marks.append("?, ");
        }
        String sql = "INSERT INTO " + p_table + " (" + String.join(", ", p_columns) + (p_columns.length > 0 ? ", " : "") + "RECORDXML) VALUES (" + marks + "?)";
        params[p_values.length] = "";
        int uid;
        try (PreparedStatement statement = prepare(sql, Statement.RETURN_GENERATED_KEYS, Arrays.copyOf(params, p_values.length + 1)))
        {
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys())
            {
                keys.next();
                uid = keys.getInt(1);
            }
        }
        p_setUid.accept(uid);
        update("UPDATE " + p_table + " SET RECORDXML = ? WHERE UID = ?", p_record.xmlText(), uid);
        return uid;
    }

    /** Records the error with the data source and answers it as a failed write. */
    static DBResponse failed(SQLException p_exception)
    {
        DataSourceManager.getDataSource().setDataSourceError(p_exception);
        return new DBResponse(false, p_exception.getMessage());
    }

    /** How often the table was changed, by any client (counted by triggers). */
    static int changeCounter(String p_table) throws SQLException
    {
        return queryInt("SELECT COUNTER FROM CHANGECOUNTER WHERE TABLENAME = ?", p_table);
    }
}
