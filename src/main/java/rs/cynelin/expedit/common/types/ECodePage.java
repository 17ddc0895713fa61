package rs.cynelin.expedit.common.types;


// enum
public enum ECodePage {
    CP1252, UTF8;
    public String getCharset() { return null; }
}
