package rs.cynelin.expedit.common.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password hashing (salted PBKDF2, stored as "salt:hash" in Base64) and the AES encryption of exported
 * profile files (*.exp: Base64 of a random IV followed by the AES/CBC cipher text of the profile's XML).
 */
public class CipherUtils
{
    private static final int SALT_LENGTH = 16;
    private static final int ITERATIONS = 10000;
    private static final String PROFILE_FILE_KEY = "rs.cynelin.expedit/profile-export/e10";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** Whether the typed password is the one stored; an empty stored password matches only an empty one. */
    public static boolean passwordMatch(String p_plainPassword, String p_storedPassword)
    {
        String plain = p_plainPassword == null ? "" : p_plainPassword;
        if (p_storedPassword == null || p_storedPassword.isEmpty())
        {
            return plain.isEmpty();
        }
        String[] parts = p_storedPassword.split(":");
        if (parts.length != 2)
        {
            return false;
        }
        Base64.Decoder decoder = Base64.getDecoder();
        return MessageDigest.isEqual(hash(plain, decoder.decode(parts[0])), decoder.decode(parts[1]));
    }

    public static String encryptPassword(String p_plainPassword)
    {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        Base64.Encoder encoder = Base64.getEncoder();
        return encoder.encodeToString(salt) + ":" + encoder.encodeToString(hash(p_plainPassword, salt));
    }

    private static byte[] hash(String p_password, byte[] p_salt)
    {
        try
        {
            PBEKeySpec spec = new PBEKeySpec(p_password.toCharArray(), p_salt, ITERATIONS, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec profileFileKey() throws GeneralSecurityException
    {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(PROFILE_FILE_KEY.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** Encrypts a profile's XML for an *.exp file. */
    public static String encrypt(String p_plainText) throws GeneralSecurityException
    {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, profileFileKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(p_plainText.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, all, iv.length, encrypted.length);
        return Base64.getEncoder().encodeToString(all);
    }

    /** Decrypts the content of an *.exp file. */
    public static String decrypt(String p_encrypted) throws GeneralSecurityException
    {
        byte[] all = Base64.getMimeDecoder().decode(p_encrypted.trim());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, profileFileKey(), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}
