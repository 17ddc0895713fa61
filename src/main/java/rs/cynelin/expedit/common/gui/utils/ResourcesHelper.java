package rs.cynelin.expedit.common.gui.utils;

/**
 * Limit of the tracking numbers a profile may hold before another number range is requested.
 */
public class ResourcesHelper
{
    private static final int SOAP_MAX_ALLOWED_NUMBERS_COUNT = 5000;

    public static int getSoapMaxAllowedNumbersCount()
    {
        return SOAP_MAX_ALLOWED_NUMBERS_COUNT;
    }

    /**
     * @return true while the free numbers are fewer than {@link #getSoapMaxAllowedNumbersCount()}
     */
    public static boolean isNewSoapRequestAllowed(int p_availableNumbers)
    {
        return p_availableNumbers < SOAP_MAX_ALLOWED_NUMBERS_COUNT;
    }
}
