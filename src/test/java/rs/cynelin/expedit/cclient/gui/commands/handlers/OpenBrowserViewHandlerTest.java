/*
 * Drives OpenBrowserViewHandler and OpenExternalURLPostHandler through Eclipse ExecutionEvents and
 * checks which URLs reach the system's default http handler. setUp builds one setup that every
 * test shares: a BA workspace, a StubServer set as the proxy, and a shell script registered
 * through XDG desktop and mimeapps files, so that each launched URL ends up as a line in
 * launched.txt. forgetLaunches empties that file before each test and awaitLaunches polls it, so
 * each assertion sees only its own test's launches. The silent-proxy test repoints ProxySettings
 * and must restore the stub before it ends.
 */
package rs.cynelin.expedit.cclient.gui.commands.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.internal.gtk.OS;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import e10.UserProfile;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.utils.TestWorkspace;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.stubs.StubServer;

/**
 * The browser commands of a BA program as its menus call them, with the stub server as the courier's sites. The
 * external browser is a script that GIO starts as the default http handler and that notes the URLs it gets.
 */
public class OpenBrowserViewHandlerTest
{
    /**
     * Thirty characters long, so with the leading "1" and the 12-digit time the token has 1 + 30 +
     * 12 = 43 characters, which is the "043" the URL pattern expects.
     */
    private static final String UID = "000000000100000000000000000001";

    @TempDir
    static Path s_temp;

    private static StubServer s_stub;
    private static Path s_launched;

    @BeforeAll
    static void setUp() throws Exception
    {
        final Path workspace = Files.createDirectories(s_temp.resolve("ws"));
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        Files.writeString(workspace.resolve("expedit.properties"), "country=BA\ncustomer=EXPRESS_ONE_BOSNIA\nserver.protocol=http\n");
        s_stub = new StubServer(0, Files.createDirectories(s_temp.resolve("data")).toFile());
        // The handlers' requests go through this proxy, so the stub answers for the courier's
        // sites; the silent-proxy test repeats exactly this call to undo its change.
        ProxySettings.getInstance().setProxy("127.0.0.1", Integer.toString(s_stub.getPort()), "", "");

        s_launched = s_temp.resolve("launched.txt");
        final Path browser = s_temp.resolve("browser.sh");
        // The script appends its first argument, the URL, to launched.txt, one line per launch.
        Files.writeString(browser, "#!/bin/sh\necho \"$1\" >> " + s_launched + "\n");
        // Without the executable bit the desktop entry's Exec could not start the script, and no
        // launch would be recorded.
        browser.toFile().setExecutable(true);
        // The %u in Exec passes the single URL to the script as $1, and MimeType declares the
        // entry as a handler for http links.
        Files.writeString(Files.createDirectories(s_temp.resolve("data-home/applications")).resolve("testbrowser.desktop"),
            "[Desktop Entry]\nType=Application\nName=Test browser\nExec=" + browser + " %u\nMimeType=x-scheme-handler/http;\n");
        // Makes that desktop entry the default http handler in the config folder that is set
        // below.
        Files.writeString(Files.createDirectories(s_temp.resolve("config-home")).resolve("mimeapps.list"),
            "[Default Applications]\nx-scheme-handler/http=testbrowser.desktop\n");
        // before GLib first reads the user's folders
        setenv("XDG_DATA_HOME", s_temp.resolve("data-home").toString());
        setenv("XDG_CONFIG_HOME", s_temp.resolve("config-home").toString());
    }

    @AfterAll
    static void tearDown()
    {
        s_stub.stop();
    }

    @BeforeEach
    void forgetLaunches() throws Exception
    {
        // deleteIfExists rather than delete, because the file does not exist until a first launch
        // has written it.
        Files.deleteIfExists(s_launched);
    }

    @Test
    void helpVideoCarriesTheTokenOfTheProfileAndTheServersTime() throws Exception
    {
        final UserProfile profile = UserProfile.Factory.newInstance();
        profile.setUniqueServerUID(UID);
        // The token carries the logged-in profile's server UID, so the login must happen before
        // execute.
        SessionDataProvider.getInstance().setLoggedIn(true, profile);
        // Seconds, not milliseconds, to compare with the 12-digit time inside the token.
        final long before = System.currentTimeMillis() / 1000;

        new OpenBrowserViewHandler().execute(event(OpenBrowserViewHandler.PARAM_STANDARD_CONTENT_ID, "HELP_VIDEO"));

        // ?t=m, the length of the token, the token ("1", the profile's server UID, the time), the token from its 7th character
        final String url = awaitLaunches(1).get(0);
        final Matcher matcher = Pattern.compile("http://media\\.example/manuals/ba/video/\\?t=m043(1" + UID + "(\\d{12}))(.*)").matcher(url);
        assertTrue(matcher.matches(), url);
        // Group 1 is the whole token and group 3 is what follows it, so the URL must end with the
        // token minus its first six characters.
        assertEquals(matcher.group(1).substring(6), matcher.group(3));
        final long time = Long.parseLong(matcher.group(2));
        // The token's time must fall within the seconds this test ran, inclusive at both ends.
        assertTrue(time >= before && time <= System.currentTimeMillis() / 1000, url);
    }

    @Test
    void helpVideoSiteThatKeepsSilentHoldsTheWindowOnlyBriefly() throws Exception
    {
        final long took;
        try (ServerSocket silent = TestWorkspace.silentProxy())
        {
            final long start = System.currentTimeMillis();
            new OpenBrowserViewHandler().execute(event(OpenBrowserViewHandler.PARAM_STANDARD_CONTENT_ID, "HELP_VIDEO"));
            took = System.currentTimeMillis() - start;
        }
        finally
        {
            // Runs even if the call throws, so later tests reach the stub again.
            ProxySettings.getInstance().setProxy("127.0.0.1", Integer.toString(s_stub.getPort()), "", "");
        }
        // The handler must give up on the silent site well within 15 seconds.
        assertTrue(took < 15000, took + " ms");
    }

    @Test
    void standardContentOpensInTheExternalBrowserUnlessTheCustomerHasNone() throws Exception
    {
        // BA has no changelog: nothing opens; its FAQ opens outside, no externalBrowser parameter meaning true
        new OpenBrowserViewHandler().execute(event(OpenBrowserViewHandler.PARAM_STANDARD_CONTENT_ID, "CHANGELOG"));
        new OpenBrowserViewHandler().execute(event(OpenBrowserViewHandler.PARAM_STANDARD_CONTENT_ID, "FAQ"));

        // awaitLaunches waits past the first line, so a CHANGELOG launch arriving late would
        // lengthen the list and fail this equality.
        assertEquals(List.of("http://faq.example/_appinternal_faq.php"), awaitLaunches(1));
    }

    @Test
    void urlWithPostContentIsLeftAndOneWithoutOpens() throws Exception
    {
        final Map<String, String> post = new HashMap<>();
        post.put(OpenExternalURLPostHandler.PARAM_URL, "http://post.example/form");
        post.put(OpenExternalURLPostHandler.PARAM_POST_CONTENT, "a=1");
        // This event carries both a URL and post content and is expected to launch nothing; only
        // the second event's URL may appear.
        new OpenExternalURLPostHandler().execute(new ExecutionEvent(null, post, null, null));
        new OpenExternalURLPostHandler().execute(event(OpenExternalURLPostHandler.PARAM_URL, "http://post.example/page"));

        assertEquals(List.of("http://post.example/page"), awaitLaunches(1));
    }

    private static ExecutionEvent event(String p_name, String p_value)
    {
        final Map<String, String> parameters = new HashMap<>();
        parameters.put(p_name, p_value);
        // Only the parameter map is set; the command, trigger and application context stay null.
        return new ExecutionEvent(null, parameters, null, null);
    }

    /**
     * The URLs the browser got once it got the given number, waited for a moment more so that a late one shows.
     */
    private static List<String> awaitLaunches(int p_count) throws Exception
    {
        // Polls every 100 ms, at most 100 times (about 10 s), until the file exists and has
        // p_count lines; the && ensures readAllLines runs only once the file exists.
        for (int i = 0; i < 100 && (!Files.exists(s_launched) || Files.readAllLines(s_launched).size() < p_count); i++)
        {
            Thread.sleep(100);
        }
        // The extra 500 ms lets a launch beyond p_count arrive, so an exact-equality check can
        // catch it.
        Thread.sleep(500);
        // If nothing was launched at all, the file is missing and an empty list is returned.
        return Files.exists(s_launched) ? Files.readAllLines(s_launched) : List.of();
    }

    private static void setenv(String p_name, String p_value)
    {
        // OS.setenv calls the native setenv, which the JVM's own environment map cannot do. Names
        // and values get a trailing NUL because they are C strings, and the final 1 overwrites any
        // existing value.
        OS.setenv((p_name + "\0").getBytes(StandardCharsets.UTF_8), (p_value + "\0").getBytes(StandardCharsets.UTF_8), 1);
    }
}
