package rs.cynelin.expedit.datamodel.types;


// enum
public enum EAutoImportShipmentMethod {
    CIF, PROFILE;
    public static EAutoImportShipmentMethod getValueOfSafely(String name) { return null; }
}
