package rs.cynelin.expedit.datamodel.types;


// enum
public enum EUserProfileType {
    FULL_CLIENT, CASH_CLIENT;
    public static EUserProfileType getValueOfSafely(String name) { return null; }
    public String getLabelText() { return null; }
    public String getEnumName() { return null; }
}
