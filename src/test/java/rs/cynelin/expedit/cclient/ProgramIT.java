/*
 * Runs the whole program as a separate process against a throwaway workspace, then checks what a
 * driver inside it recorded. The test first appends an auto-import folder to the configuration and
 * writes a DEMO licence. It then packages ProgramTestDriver's class files as a fragment hooked
 * into workbench startup. Next it launches run.sh with environment variables naming the fragment,
 * the stub profiles and an HTTP proxy, and waits for the program to exit. Finally it checks the
 * results properties file the driver wrote and the files left in the import folder.
 */
package rs.cynelin.expedit.cclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.utils.TestWorkspace;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * The program started the README way (run.sh) on a DEMO licence of City Express Serbia, driven from inside by
 * ProgramTestDriver: demo profiles and postal codes at the start, a new profile sent to a silent server, Enter on a
 * blocked and an allowed login, the auto import into numbered shipments, the sticker with no printer, the logout by the
 * server that no longer knows the profile, the login of a profile without password and the logout.
 */
class ProgramIT
{
    @Test
    void demoSessionFromLoginToLogout() throws Exception
    {
        Path l_workspace = TestWorkspace.create("RS", "CITY_EXPRESS_SERBIA");
        Path l_folder = Files.createDirectory(l_workspace.resolve("import"));
        // APPEND keeps the settings the test workspace already has. The 300 ms folder check keeps
        // the wait for the auto import short.
        Files.writeString(l_workspace.resolve(AppConfiguration.FILE_NAME), "client.autoImportFolder=" + l_folder
                + "\nclient.autoImportCheckFolderIntervalMS=300\nclient.autoImportPrintManually=true\n", StandardOpenOption.APPEND);
        // The licence type is the constant name DEMO, with center mandate 11 and no shipping
        // mandates.
        Files.writeString(l_workspace.resolve("licence.xml"), "<UserLicence xmlns=\"http://expedit.cynelin.rs/e10\"><LicenceType>DEMO</LicenceType>"
                + "<UseShippingMandats>false</UseShippingMandats><UseCenterMandats>true</UseCenterMandats>"
                + "<CenterMandat><MandatCode>11</MandatCode></CenterMandat><CustomerName>City Express</CustomerName><CustomerAddress>Kurirska 1</CustomerAddress>"
                + "<CustomerPostalCode>11000</CustomerPostalCode><CustomerCity>Beograd</CustomerCity><CustomerPhone>011 555 5555</CustomerPhone></UserLicence>");

        // the driver as a fragment of the plug-in
        Path l_fragment = Files.createTempDirectory("expedit-driver");
        Files.createDirectories(l_fragment.resolve("META-INF"));
        // Fragment-Host attaches these classes to the program's plug-in, so the driver runs inside
        // it and can use its classes.
        Files.writeString(l_fragment.resolve("META-INF/MANIFEST.MF"), "Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n"
                + "Bundle-SymbolicName: rs.cynelin.expedit.cclient.driver;singleton:=true\nBundle-Version: 1.0.0\nFragment-Host: rs.cynelin.expedit.cclient\n");
        // The org.eclipse.ui.startup extension makes the workbench start the driver class, which
        // is how the driver gets control of the program.
        Files.writeString(l_fragment.resolve("fragment.xml"), "<?xml version=\"1.0\"?><?eclipse version=\"3.4\"?><fragment>"
                + "<extension point=\"org.eclipse.ui.startup\"><startup class=\"" + ProgramTestDriver.class.getName() + "\"/></extension></fragment>");
        Path l_classes = Path.of(ProgramTestDriver.class.getResource(ProgramTestDriver.class.getSimpleName() + ".class").toURI()).getParent();
        Path l_package = Files.createDirectories(l_fragment.resolve(ProgramTestDriver.class.getPackageName().replace('.', '/')));
        // The loop copies every class file whose name starts with the driver's simple name. This
        // also takes nested classes such as ProgramTestDriver$1.class.
        for (File l_class : l_classes.toFile().listFiles())
        {
            if (l_class.getName().startsWith(ProgramTestDriver.class.getSimpleName()))
            {
                Files.copy(l_class.toPath(), l_package.resolve(l_class.getName()));
            }
        }

        // run.sh is in the folder above the test's working directory and takes the workspace path
        // as its argument.
        ProcessBuilder l_start = new ProcessBuilder("./run.sh", l_workspace.toString()).directory(new File(".."));
        l_start.environment().put("EXPEDIT_EXTRA_BUNDLES", "reference:file:" + l_fragment);
        l_start.environment().put("EXPEDIT_STUB_PROFILES", TestWorkspace.stubFile("server/profiles").toString());
        // The proxy port is taken from the test JVM's own system property, so the program's HTTP
        // goes through the same proxy as the test.
        l_start.environment().put("JAVA_OPTS", "-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + System.getProperty("http.proxyPort"));
        // Output and errors are written together to console.log in the workspace, where they can
        // be read after a failure.
        l_start.redirectErrorStream(true).redirectOutput(l_workspace.resolve("console.log").toFile());
        Process l_program = l_start.start();
        // The test waits up to four minutes. On a timeout the loop forcibly destroys the process's
        // descendants; when the program ended in time, the loop does not run at all.
        boolean l_ended = l_program.waitFor(4, TimeUnit.MINUTES);
        for (Iterator<ProcessHandle> l_children = l_program.descendants().iterator(); !l_ended && l_children.hasNext();)
        {
            l_children.next().destroyForcibly();
        }
        // This is checked before exitValue, which throws while the process is still running.
        assertTrue(l_ended, "the program ends after the driver");
        assertEquals(0, l_program.exitValue());

        Properties l_seen = new Properties();
        try (Reader l_in = Files.newBufferedReader(l_workspace.resolve(ProgramTestDriver.RESULTS), StandardCharsets.UTF_8))
        {
            l_seen.load(l_in);
        }
        assertNull(l_seen.getProperty("error"));
        // Profiles are recorded as names that each end in ';', for example "01 Demo A;02 Demo B;".
        // So exactly two demo profiles, in this order, match.
        assertTrue(l_seen.getProperty("profiles").matches("01 Demo [^;]+;02 Demo [^;]+;"), l_seen.getProperty("profiles"));
        // The expected version is read live from the update server, so that resource must be
        // reachable during the test.
        assertEquals(URLUtils.readURLtoString("http://common.updates.example/resources/rs/postalCodes/version.txt").trim(), l_seen.getProperty("postalCodesVersion"));
        assertTrue(l_seen.getProperty("silentServerGot").startsWith("POST http://server.courier.example/expedit"), l_seen.getProperty("silentServerGot"));
        assertEquals("true", l_seen.getProperty("answersWhileSending"));
        assertEquals("false", l_seen.getProperty("loggedInWhileBlocked"));
        assertTrue(l_seen.getProperty("loggedIn").startsWith("01 Demo"));

        // Set equality means no other files may remain, and both e.csv and e.csv.done must be
        // present.
        assertEquals(Set.of("a.csv.done", "b.xlsx.done", "bad.csv.notProcessed", "d.csv.invalid", "e.csv", "e.csv.done"), Set.of(l_folder.toFile().list()));
        Set<String> l_shipments = new TreeSet<String>(Arrays.asList(l_seen.getProperty("shipments").split(";")));
        // A-1 and B-2 may get 10001000 and 10001001 in either order, but C-3 and E-5 must get
        // 10001002 and 10001003.
        assertTrue(l_shipments.equals(Set.of("A-1=10001000", "B-2=10001001", "C-3=10001002", "E-5=10001003"))
                || l_shipments.equals(Set.of("A-1=10001001", "B-2=10001000", "C-3=10001002", "E-5=10001003")), l_shipments.toString());
        assertFalse(l_seen.getProperty("importDialogs").contains(Messages.Error_NoPrintersAvailable));
        // The dialog properties list message texts that each end in '|', so this expects exactly
        // one no-printer dialog.
        assertEquals(Messages.Error_NoPrintersAvailable + "|", l_seen.getProperty("printDialogs"));
        assertEquals(Messages.SaveRecordHandler_0 + "|", l_seen.getProperty("noNumberDialogs"));
        // The expected logout text is formatted with the profile that was logged in, so it depends
        // on the loggedIn value checked above.
        assertEquals(String.format(Messages.ProfilesRequestHandler_1, l_seen.getProperty("loggedIn")) + "|", l_seen.getProperty("serverLogoutDialogs"));
        assertEquals("LoginPerspective;", l_seen.getProperty("serverLogoutPerspectives"));
        assertTrue(l_seen.getProperty("loggedInAgain").startsWith("02 Demo"));
        assertEquals("LoginPerspective;", l_seen.getProperty("perspectives"));
    }
}
