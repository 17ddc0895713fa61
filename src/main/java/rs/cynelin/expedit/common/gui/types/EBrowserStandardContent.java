package rs.cynelin.expedit.common.gui.types;


// enum
public enum EBrowserStandardContent {
    _UNDEFINED, CHANGELOG, FAQ, HELP_VIDEO;
    public static EBrowserStandardContent getValueOfSafely(String name) { return null; }
}
