package rs.cynelin.expedit.datamodel.dbhandler;

import e10.AbstractRecordType;
import e10.UserProfile;

// class (DB handler)
public class DBHandlerUserProfile {
    public DBResponse saveRecord(AbstractRecordType record) { return null; }
    public DBResponse deleteRecord(UserProfile profile) { return null; }
    public java.util.List<UserProfile> getInvalidatedRecords() { return null; }
    public UserProfile getUserProfileByUniqueServerUID(String uniqueServerUID) { return null; }
    public java.util.List<String> updateFromServerInfo(UserProfile serverProfile, boolean p2) { return null; }
}
