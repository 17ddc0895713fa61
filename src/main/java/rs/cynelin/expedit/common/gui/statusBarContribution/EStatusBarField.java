package rs.cynelin.expedit.common.gui.statusBarContribution;


// enum
public enum EStatusBarField {
    ;
}
