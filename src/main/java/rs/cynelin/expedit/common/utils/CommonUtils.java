package rs.cynelin.expedit.common.utils;


// class (static utility)
public class CommonUtils {
    public static boolean checkBankAccountNr(String bankAccountNr) { return false; }
}
