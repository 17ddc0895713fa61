package rs.cynelin.expedit.common.gui.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A profile may ask for another number range only while it holds fewer free numbers than the maximum.
 */
class ResourcesHelperTest
{
    @Test
    void newRangeIsRefusedFromTheMaximumOn()
    {
        int l_maximum = ResourcesHelper.getSoapMaxAllowedNumbersCount();
        assertTrue(ResourcesHelper.isNewSoapRequestAllowed(l_maximum - 1));
        assertFalse(ResourcesHelper.isNewSoapRequestAllowed(l_maximum));
    }
}
