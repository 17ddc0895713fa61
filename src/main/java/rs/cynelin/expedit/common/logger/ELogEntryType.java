package rs.cynelin.expedit.common.logger;


// enum
public enum ELogEntryType {
    ERROR, INFO, WARNING;
    public String getTypeLabel() { return null; }
}
