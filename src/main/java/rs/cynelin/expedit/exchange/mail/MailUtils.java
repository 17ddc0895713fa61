package rs.cynelin.expedit.exchange.mail;

import e10.MailSettings;

// class (static utility)
public class MailUtils {
    public static void sendMail(MailSettings settings, String[] recipients, String subject, String body) throws Exception {  }
}
