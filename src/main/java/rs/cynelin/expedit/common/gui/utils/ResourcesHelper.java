package rs.cynelin.expedit.common.gui.utils;


// class (static utility)
public class ResourcesHelper {
    public static int getSoapMaxAllowedNumbersCount() { return 0; }
    public static boolean isNewSoapRequestAllowed(int availableNumbers) { return false; }
}
