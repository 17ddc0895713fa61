package rs.cynelin.expedit.common.gui.types;


// enum
public enum EExternalDataFormat {
    CSV, TXT, XLS, XLSX;
    public String getExtension(boolean withDot) { return null; }
}
