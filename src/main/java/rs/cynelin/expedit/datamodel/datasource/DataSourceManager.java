package rs.cynelin.expedit.datamodel.datasource;


// class (static utility)
public class DataSourceManager {
    public static enum DataSourceType { DERBY_EMBEDDED, DERBY_NETWORK_CLIENT }
    public static IDataSource getDataSource() { return null; }
    public static void setDataSourceType(DataSourceManager.DataSourceType type) {  }
    public static DataSourceManager.DataSourceType getDataSourceType() { return null; }
}
