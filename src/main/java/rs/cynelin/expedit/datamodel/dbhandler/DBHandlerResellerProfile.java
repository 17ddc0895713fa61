package rs.cynelin.expedit.datamodel.dbhandler;


// implied
public class DBHandlerResellerProfile {
    public DBResponse saveRecord(e10.ResellerProfile record) { return null; }
}
