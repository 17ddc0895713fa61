package rs.cynelin.expedit.datamodel.dbhandler;


// class
public class DBResponse {
    public boolean isOK() { return false; }
    public String getMessage() { return null; }
}
