package rs.cynelin.expedit.exchange.mail;

import e10.MailSettings;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through the SMTP server of a profile's mail settings.
 */
public class MailUtils
{
    private static final String CHARSET = "UTF-8";

    public static void sendMail(MailSettings p_settings, String[] p_recipients, String p_subject, String p_body) throws MessagingException
    {
        Properties l_properties = new Properties();
        l_properties.put("mail.smtp.host", p_settings.getSmtpHost());
        if (p_settings.isSetSmtpPort())
        {
            l_properties.put("mail.smtp.port", String.valueOf(p_settings.getSmtpPort()));
        }
        boolean l_authenticate = p_settings.getUsername() != null && !p_settings.getUsername().isEmpty();
        l_properties.put("mail.smtp.auth", String.valueOf(l_authenticate));

        // javax.mail finds its providers and mailcap through the context class loader: in OSGi that must be its own
        Thread l_thread = Thread.currentThread();
        ClassLoader l_contextLoader = l_thread.getContextClassLoader();
        l_thread.setContextClassLoader(Session.class.getClassLoader());
        try
        {
            MimeMessage l_message = new MimeMessage(Session.getInstance(l_properties));
            l_message.setFrom(new InternetAddress(p_settings.getSenderAddress()));
            for (String l_recipient : p_recipients)
            {
                l_message.addRecipient(Message.RecipientType.TO, new InternetAddress(l_recipient));
            }
            l_message.setSubject(p_subject, CHARSET);
            l_message.setText(p_body, CHARSET);
            l_message.setSentDate(new Date());
            if (l_authenticate)
            {
                Transport.send(l_message, p_settings.getUsername(), p_settings.getPassword());
            }
            else
            {
                Transport.send(l_message);
            }
        }
        finally
        {
            l_thread.setContextClassLoader(l_contextLoader);
        }
    }
}
