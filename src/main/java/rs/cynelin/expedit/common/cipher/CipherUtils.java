package rs.cynelin.expedit.common.cipher;


// class (static utility)
public class CipherUtils {
    public static boolean passwordMatch(String plainPassword, String storedPassword) { return false; }
    public static String encryptPassword(String plainPassword) { return null; }
    public static String decrypt(String encrypted) throws Exception { return null; }
}
