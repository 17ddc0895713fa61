package rs.cynelin.expedit.common.utils;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Validation helpers.
 */
public class CommonUtils
{
    private static final Pattern BANK_ACCOUNT = Pattern.compile("(\\d{3})-?(\\d{1,13})-?(\\d{2})");

    /**
     * Serbian bank account: bank (3 digits), account (up to 13, zero-padded), control number (2);
     * the 18 digits taken as one number leave 1 when divided by 97 (ISO 7064 MOD 97-10).
     */
    public static boolean checkBankAccountNr(String p_bankAccountNr)
    {
        if (p_bankAccountNr == null)
        {
            return false;
        }
        Matcher matcher = BANK_ACCOUNT.matcher(p_bankAccountNr.trim());
        if (!matcher.matches())
        {
            return false;
        }
        String account = matcher.group(2);
        String digits = matcher.group(1) + "0000000000000".substring(account.length()) + account + matcher.group(3);
        return new BigInteger(digits).mod(BigInteger.valueOf(97)).intValue() == 1;
    }
}
