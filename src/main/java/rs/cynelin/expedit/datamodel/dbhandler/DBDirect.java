package rs.cynelin.expedit.datamodel.dbhandler;

import e10.UserProfile;

// class (singleton)
public class DBDirect {
    public static DBDirect getInstance() { return null; }
    public boolean checkIfClientExists(UserProfile profile, boolean p2) { return false; }
    public int getAvailableNumbersForProfile(UserProfile profile) { return 0; }
    public java.util.List<Integer> getUnconfirmedEOBDsUIDs(int p1) { return null; }
    public int executeUpdate(String sql) throws java.sql.SQLException { return 0; }
    public void insertPeerInformation(UserProfile profile, String macAddress, String ipAddress) {  }
    public void updateDB_defaultGoodsDescription(UserProfile profile, String defaultGoodsDescription) {  }
}
