package rs.cynelin.expedit.datamodel.types;


// enum
public enum EUserLicenceType {
    DEMO;
    public String getLicenceLabel() { return null; }
}
