package rs.cynelin.expedit.common.gui.utils;

import e10.AbstractRecordType;

// class (static utility)
public class CommunicationUtils {
    public static boolean SERVER_CONNECTION_ALIVE;
    public static AbstractRecordType manageRequest(String urlData, Object p2, org.eclipse.core.runtime.IProgressMonitor monitor) { return null; }
    public static AbstractRecordType manageRequestQuiet(String urlData) { return null; }
    public static AbstractRecordType manageManualResponse(Object p1) { return null; }
    public static boolean isResponseOK(AbstractRecordType response) { return false; }
    public static boolean isServerAlive() { return false; }
}
