/*
 * Checks the per-country rules of the new-profile form: which fields are visible, which are
 * required, and on which panel each one sits.
 */
package rs.cynelin.expedit.common.gui.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

class EFieldsNewProfileTest
{
    @Test
    void serbiaRequiresBankAccountAndPasswords()
    {
        assertTrue(EFieldsNewProfile.BANK_ACCOUNT_NR.isRequired(ECountryCode.SERBIA));
        // The same field can be required in one country and optional in another.
        assertFalse(EFieldsNewProfile.BANK_ACCOUNT_NR.isRequired(ECountryCode.BOSNIA));
        assertTrue(EFieldsNewProfile.PASSWORD1.isRequired(ECountryCode.SERBIA));
        assertFalse(EFieldsNewProfile.ACCEPT_BUSINESS_CONTRACT.isVisible(ECountryCode.SERBIA));
        // Panel numbers are set per country; for Serbia the second password is on panel 2.
        assertEquals(2, EFieldsNewProfile.PASSWORD2.getPanelOrdinalNr(ECountryCode.SERBIA));
    }

    @Test
    void bosniaAsksToAcceptTheContract()
    {
        assertTrue(EFieldsNewProfile.ACCEPT_BUSINESS_CONTRACT.isVisible(ECountryCode.BOSNIA));
        assertTrue(EFieldsNewProfile.ACCEPT_BUSINESS_CONTRACT.isRequired(ECountryCode.BOSNIA));
    }

    @Test
    void slovakiaHasNoPasswordsAndTwoTabs()
    {
        assertFalse(EFieldsNewProfile.PASSWORD1.isVisible(ECountryCode.SLOVAKIA));
        // A field hidden in a country is not required there either.
        assertFalse(EFieldsNewProfile.PASSWORD1.isRequired(ECountryCode.SLOVAKIA));
        assertTrue(EFieldsNewProfile.CLID2.isVisible(ECountryCode.SLOVAKIA));
        // Every field sits on panel 0 or 1 for Slovakia, so the form has two tabs; the field name
        // serves as the failure message.
        for (final EFieldsNewProfile field : EFieldsNewProfile.values())
        {
            assertTrue(field.getPanelOrdinalNr(ECountryCode.SLOVAKIA) <= 1, field.name());
        }
    }
}
