package rs.cynelin.expedit.datamodel.types;


// enum
public enum EConnectivityType {
    NONE;
    public String getLabelText() { return null; }
}
