package rs.cynelin.expedit.datamodel.dbhandler;


// implied
public class DBHandlerCustomer {
    public void reloadIfChangedRemotely() {  }
}
