/*
 * Checks that password hashing and the encrypt and decrypt pair behave as the program relies on.
 */
package rs.cynelin.expedit.common.cipher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import e10.UserProfile;

/**
 * The password check and an exported profile file read back.
 */
public class CipherUtilsTest
{
    @Test
    public void passwordsAreSaltedHashes()
    {
        String stored = CipherUtils.encryptPassword("tajna");
        // Hashing the same password twice gives different strings, so stored values must be
        // compared with passwordMatch, never by string equality.
        assertNotEquals(stored, CipherUtils.encryptPassword("tajna"));
        assertTrue(CipherUtils.passwordMatch("tajna", stored));
        assertFalse(CipherUtils.passwordMatch("Tajna", stored));
        // An empty stored value matches only an empty password.
        assertTrue(CipherUtils.passwordMatch("", ""));
        assertFalse(CipherUtils.passwordMatch("tajna", ""));
    }

    @Test
    public void exportedProfileFileIsDecrypted() throws Exception
    {
        UserProfile profile = UserProfile.Factory.newInstance();
        profile.setName("Đurđević Čačak");
        // A profile's XML with non-ASCII letters comes back unchanged after encrypt then decrypt.
        assertEquals("Đurđević Čačak", UserProfile.Factory.parse(CipherUtils.decrypt(CipherUtils.encrypt(profile.xmlText()))).getName());
        // decrypt throws on this fixed string instead of returning text.
        assertThrows(Exception.class, () -> CipherUtils.decrypt("bm90IGVuY3J5cHRlZCBhdCBhbGwgLSBqdXN0IHRleHQ="));
    }
}
