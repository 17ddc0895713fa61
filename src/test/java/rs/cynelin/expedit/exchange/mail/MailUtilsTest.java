/*
 * Sends a mail through MailUtils.sendMail to a throwaway SMTP listener on the loopback interface,
 * then checks the recorded session for the sender, both recipients, the subject and the body. The
 * listener runs on another thread through CompletableFuture while the test thread sends, and the
 * test then waits up to ten seconds for the transcript. The listener answers just enough of the
 * SMTP dialogue for a client to finish: a greeting, 354 for DATA, 250 after the lone dot, 221 for
 * QUIT and 250 for everything else.
 */
package rs.cynelin.expedit.exchange.mail;

import static org.junit.jupiter.api.Assertions.assertTrue;

import e10.MailSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The identity-check mail reaches an SMTP server (a minimal sink on 127.0.0.1).
 */
class MailUtilsTest
{
    /** Accepts one SMTP session and returns the envelope and the message it received. */
    private static String receiveOneMail(ServerSocket p_server) throws IOException
    {
        // Every line read from the client is appended, including the message body, so the
        // assertions can look for envelope commands and headers alike.
        StringBuilder l_received = new StringBuilder();
        try (Socket l_client = p_server.accept();
             BufferedReader l_in = new BufferedReader(new InputStreamReader(l_client.getInputStream(), StandardCharsets.US_ASCII));
             PrintWriter l_out = new PrintWriter(l_client.getOutputStream(), true))
        {
            // An SMTP client waits for the server greeting before sending anything, so the
            // greeting goes out first.
            l_out.print("220 sink\r\n");
            l_out.flush();
            // True between DATA and the line holding a single dot; while it is set, lines are
            // recorded but get no reply, since the client expects none until the dot.
            boolean l_data = false;
            String l_line;
            while ((l_line = l_in.readLine()) != null)
            {
                l_received.append(l_line).append('\n');
                String l_reply = null;
                if (l_data)
                {
                    if (l_line.equals("."))
                    {
                        l_data = false;
                        l_reply = "250 queued";
                    }
                }
                else if (l_line.startsWith("DATA"))
                {
                    l_data = true;
                    l_reply = "354 go on";
                }
                else if (l_line.startsWith("QUIT"))
                {
                    l_out.print("221 bye\r\n");
                    l_out.flush();
                    // Leaves the loop without a further reply; closing the try block then closes
                    // the socket and its streams.
                    break;
                }
                else
                {
                    // Any other command, such as MAIL FROM or each RCPT TO, gets a plain 250 so
                    // the client carries on.
                    l_reply = "250 ok";
                }
                if (l_reply != null)
                {
                    l_out.print(l_reply + "\r\n");
                    l_out.flush();
                }
            }
        }
        return l_received.toString();
    }

    @Test
    void mailIsDeliveredToEveryRecipient() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back for the settings; a backlog
        // of 1 is enough for the single session.
        try (ServerSocket l_server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // A Supplier cannot throw checked exceptions, so the IOException is wrapped; get()
            // then reports it as an ExecutionException.
            CompletableFuture<String> l_sink = CompletableFuture.supplyAsync(() ->
            {
                try
                {
                    return receiveOneMail(l_server);
                }
                catch (IOException e)
                {
                    throw new IllegalStateException(e);
                }
            });
            MailSettings l_settings = MailSettings.Factory.newInstance();
            l_settings.setSmtpHost("127.0.0.1");
            l_settings.setSmtpPort(l_server.getLocalPort());
            l_settings.setSenderAddress("client@customer.example");

            MailUtils.sendMail(l_settings, new String[] { "staff.contact@company.example", "staff.contact@mail.example" },
                "[Expedit] Promjena uposlenika", "Nastala je promjena uposlenika kod klijenta.");

            // Bounded wait: if the session never ends, get fails with a TimeoutException after ten
            // seconds instead of hanging the build.
            String l_session = l_sink.get(10, TimeUnit.SECONDS);
            // Each assertion passes the whole transcript as its message, so a failure shows what
            // the sink actually received.
            assertTrue(l_session.contains("MAIL FROM:<client@customer.example>"), l_session);
            assertTrue(l_session.contains("RCPT TO:<staff.contact@company.example>"), l_session);
            assertTrue(l_session.contains("RCPT TO:<staff.contact@mail.example>"), l_session);
            assertTrue(l_session.contains("Subject: [Expedit] Promjena uposlenika"), l_session);
            assertTrue(l_session.contains("Nastala je promjena uposlenika kod klijenta."), l_session);
        }
    }
}
