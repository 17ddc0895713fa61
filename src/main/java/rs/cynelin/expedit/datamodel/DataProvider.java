package rs.cynelin.expedit.datamodel;

import e10.ResellerProfile;
import e10.UserLicence;
import e10.UserProfile;

// class (singleton, per-session data access)
public class DataProvider {
    public static DataProvider getInstance() { return null; }
    public static void _internalCleanupTrackingSystem() {  }
    public static void _internalTransformToTrackingSystem_2_0() {  }
    public UserLicence getUserLicence() { return null; }
    public UserProfile getUserProfile() { return null; }
    public java.util.List<UserProfile> getUserProfiles() { return null; }
    public ResellerProfile getResellerProfile() { return null; }
    public rs.cynelin.expedit.datamodel.dbhandler.DBHandlerUserProfile getDBHandlerUserProfile() { return null; }
    public rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries getDBHandlerTrackingSeries() { return null; }
    public rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment getDBHandlerShipment() { return null; }
    public rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD getDBHandlerEOBD() { return null; }
    public rs.cynelin.expedit.datamodel.dbhandler.DBHandlerResellerProfile getDBHandlerResellerProfile() { return null; }
    public rs.cynelin.expedit.datamodel.dbhandler.DBHandlerCustomer getDBHandlerCustomer() { return null; }
}
