package rs.cynelin.expedit.datamodel.dbhandler;

import e10.BillingOption;
import e10.UserProfile;

// class (DB handler)
public class DBHandlerBillingOption {
    public DBHandlerBillingOption(UserProfile profile) {  }
    public DBResponse saveRecord(BillingOption record) { return null; }
}
