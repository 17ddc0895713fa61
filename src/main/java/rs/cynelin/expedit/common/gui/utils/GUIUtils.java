package rs.cynelin.expedit.common.gui.utils;

import rs.cynelin.expedit.common.logger.ELogEntryType;

// class (static utility)
public class GUIUtils {
    public static String INITIAL_SYSTEM_PERSPECTIVE_ID;
    public static String INITIAL_USER_PERSPECTIVE_ID;
    public static void setInitialSystemPerspectiveID(String perspectiveId) {  }
    public static void setInitialUserPerspectiveID(String perspectiveId) {  }
    public static void asyncDisplayMessage(ELogEntryType type, String message) {  }
    public static void asyncDisplayMessage(ELogEntryType type, String title, String message) {  }
    public static void runOperation(org.eclipse.jface.operation.IRunnableWithProgress runnable) {  }
    public static void setControlVisible(org.eclipse.swt.widgets.Control control, boolean visible) {  }
    public static void setEnabledRecursive(org.eclipse.swt.widgets.Composite composite, boolean enabled) {  }
    public static void setFontBold(org.eclipse.swt.widgets.Control control) {  }
    public static boolean isAllowedToInstallUpdate() { return false; }
}
