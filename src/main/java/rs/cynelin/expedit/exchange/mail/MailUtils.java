/*
 * Builds a new JavaMail session for each call from the profile's settings, each unset value
 * falling back to the application configuration and then to a fixed default, and sends one message
 * to all recipients; any MessagingException reaches the caller.
 */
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

import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * Sends plain-text mail through the SMTP server of a profile's mail settings.
 */
public class MailUtils
{
    private static final String CHARSET = "UTF-8";

    public static void sendMail(MailSettings p_settings, String[] p_recipients, String p_subject, String p_body) throws MessagingException
    {
        Properties l_properties = new Properties();
        // nothing edits a profile's mail settings: what they leave unset comes from the settings file
        l_properties.put("mail.smtp.host", p_settings.isSetSmtpHost() ? p_settings.getSmtpHost() : setting("mail.smtp.host", "localhost"));
        l_properties.put("mail.smtp.port", p_settings.isSetSmtpPort() ? String.valueOf(p_settings.getSmtpPort()) : setting("mail.smtp.port", "25"));
        l_properties.put("mail.from", p_settings.isSetSenderAddress() ? p_settings.getSenderAddress() : setting("mail.from", "expedit@localhost"));
        // Authentication is turned on only for a non-empty user name; the password is then passed
        // as it is.
        boolean l_authenticate = p_settings.getUsername() != null && !p_settings.getUsername().isEmpty();
        l_properties.put("mail.smtp.auth", String.valueOf(l_authenticate));

        // javax.mail finds its providers and mailcap through the context class loader: in OSGi that must be its own
        Thread l_thread = Thread.currentThread();
        ClassLoader l_contextLoader = l_thread.getContextClassLoader();
        l_thread.setContextClassLoader(Session.class.getClassLoader());
        try
        {
            MimeMessage l_message = new MimeMessage(Session.getInstance(l_properties));
            // With no argument, setFrom takes the sender from the session's mail.from property set
            // above.
            l_message.setFrom();
            for (String l_recipient : p_recipients)
            {
                // A malformed address throws AddressException here, before anything is sent to any
                // recipient.
                l_message.addRecipient(Message.RecipientType.TO, new InternetAddress(l_recipient));
            }
            // Subject and body both declare UTF-8, so non-ASCII text is encoded with that charset.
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
            // Done in finally, so the calling thread gets its own loader back even when building
            // or sending fails.
            l_thread.setContextClassLoader(l_contextLoader);
        }
    }

    /**
     * Looks up a key in the application configuration, giving the default when the key is absent.
     */
    private static String setting(String p_key, String p_default)
    {
        return AppConfiguration.getInstance().getProperty(p_key, p_default);
    }
}
