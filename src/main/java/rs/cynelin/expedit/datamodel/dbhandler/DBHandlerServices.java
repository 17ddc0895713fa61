package rs.cynelin.expedit.datamodel.dbhandler;

import e10.Service;
import e10.UserProfile;

// class (DB handler)
public class DBHandlerServices {
    public DBHandlerServices(UserProfile profile) {  }
    public void flush() {  }
    public DBResponse saveRecord(Service record) { return null; }
}
