package rs.cynelin.expedit.datamodel.dbhandler;

import e10.Packet;
import e10.Shipment;
import e10.UserProfile;

// class (DB handler)
public class DBHandlerShipment {
    public DBHandlerShipment(UserProfile profile) {  }
    public Shipment getShipmentForParcel(Packet parcel) { return null; }
    public DBResponse saveRecord(Shipment record) { return null; }
    public void importParcels(Shipment shipment, boolean p2) throws java.sql.SQLException {  }
    public void reloadIfChangedRemotely() {  }
    public java.util.List<Shipment> getRecords() { return new java.util.ArrayList<>(); }
}
