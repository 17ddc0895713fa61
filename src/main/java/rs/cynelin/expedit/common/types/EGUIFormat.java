package rs.cynelin.expedit.common.types;


// enum
public enum EGUIFormat {
    ;
    public int getMinWidth() { return 0; }
    public int getMinHeight() { return 0; }
}
