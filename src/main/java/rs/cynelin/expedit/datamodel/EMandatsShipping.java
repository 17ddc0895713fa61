package rs.cynelin.expedit.datamodel;


// enum implementing EEnumLabel
public enum EMandatsShipping implements rs.cynelin.expedit.datamodel.types.EEnumLabel {
    NATIONAL, NATIONAL_INTERNATIONAL;
    public int getMandatCode() { return 0; }
    public String getLabelText() { return null; }
    public static EMandatsShipping getValueOfSafely(String name) { return null; }
}
