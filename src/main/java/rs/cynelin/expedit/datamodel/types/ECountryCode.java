package rs.cynelin.expedit.datamodel.types;


// enum
public enum ECountryCode {
    _UNDEFINED, SERBIA, SLOVAKIA, BOSNIA, CHECH_REPUBLIC;
    public String getCountryCodeAbbrev() { return null; }
    public int getNumericCountryCode() { return 0; }
    public static ECountryCode getCountryByAbbrevCode(String abbrev) { return null; }
}
