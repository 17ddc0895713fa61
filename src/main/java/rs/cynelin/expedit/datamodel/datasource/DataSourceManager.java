/*
 * Keeps one data source for the whole process, built lazily by getDataSource for the currently
 * selected type. setDataSourceType stops and drops an existing source only when the type actually
 * changes, so the next getDataSource builds one of the new type. All methods lock on the class.
 */
package rs.cynelin.expedit.datamodel.datasource;

/**
 * Selects the Derby data source (embedded or network client) and holds it.
 */
public class DataSourceManager
{
    public static enum DataSourceType { DERBY_EMBEDDED, DERBY_NETWORK_CLIENT }

    private static DataSourceType s_type = DataSourceType.DERBY_EMBEDDED;
    private static IDataSource s_dataSource;

    public static synchronized IDataSource getDataSource()
    {
        if (s_dataSource == null)
        {
            s_dataSource = new DerbyDataSource(s_type);
        }
        return s_dataSource;
    }

    public static synchronized void setDataSourceType(DataSourceType p_type)
    {
        if (p_type != s_type && s_dataSource != null)
        {
            s_dataSource.stopDataSource();
            s_dataSource = null;
        }
        s_type = p_type;
    }

    public static synchronized DataSourceType getDataSourceType()
    {
        return s_type;
    }
}
