/*
 * Checks the static account and string helpers against fixed inputs with known results.
 */
package rs.cynelin.expedit.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The registration's checks: Serbian bank account (mod 97) and the name transliteration; splitting of online data lines.
 */
public class CommonUtilsTest
{
    @Test
    public void bankAccountNeedsFormatAndControlNumber()
    {
        assertTrue(CommonUtils.checkBankAccountNr("160-0000000012345-95"));
        // The middle part may be shorter, because it counts as padded with leading zeros to 13
        // digits. This is the same account as above with the same control number 95.
        assertTrue(CommonUtils.checkBankAccountNr("160-12345-95"));
        assertFalse(CommonUtils.checkBankAccountNr("160-12345-96"));
        // A two-digit bank code fails on format, even with the right control number.
        assertFalse(CommonUtils.checkBankAccountNr("16-12345-95"));
    }

    @Test
    public void lettersAreTransliterated()
    {
        assertEquals("Djurdjevic Cacak Zilina", StringUtils.unicodeToAscii("Đurđević Čačak Žilina"));
        // With both flags the result is lower case, the comma is dropped, spaces become
        // underscores and digits stay.
        assertEquals("lubovna_dolny_kubin_11000", StringUtils.unicodeToAscii("Ľubovňa, Dolný Kubín 11000", true, true));
        // Cyrillic letters have no ASCII form here and are dropped entirely.
        assertEquals("", StringUtils.unicodeToAscii("Београд"));
        assertEquals("11000", StringUtils.excludeWhitespaces(" 11 000\t"));
    }

    @Test
    public void linesAreSplitAtLiteralSeparator()
    {
        // The separator is taken literally, blanks around each part are trimmed, and the ';'
        // inside the last part is kept.
        assertEquals(Arrays.asList("CASH_ON_DELIVERY", "NATIONAL", "COD_CASH;1;0;1;1"), StringUtils.splitAsList("CASH_ON_DELIVERY : NATIONAL:COD_CASH;1;0;1;1", ":", true, true));
        assertEquals(Arrays.asList("a", "", "b"), StringUtils.splitAsList("a;;b", ";", true, true));
        // The last flag decides whether the empty part between two adjacent separators is kept.
        assertEquals(Arrays.asList("a", "b"), StringUtils.splitAsList("a;;b", ";", true, false));
    }
}
