package rs.cynelin.expedit.cclient.gui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import e10.UserProfile;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.stubs.StubServer;

/**
 * Job 5: a profile exported to an .exp file is read back as the login view's import does and sent to the courier.
 */
class ProfileImportTest
{
    @TempDir
    static Path s_temp;

    private static StubServer s_stub;

    @BeforeAll
    static void startStub() throws Exception
    {
        final File workspace = s_temp.resolve("ws").toFile();
        workspace.mkdirs();
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.getPath());
        Files.writeString(workspace.toPath().resolve("expedit.properties"),
            "country=RS\ncustomer=CITY_EXPRESS_SERBIA\nserver.protocol=http\nserver.address=server.courier.example\n");
        s_stub = new StubServer(0, s_temp.resolve("data").toFile());
        ProxySettings.getInstance().setProxy("127.0.0.1", Integer.toString(s_stub.getPort()), "", "");
    }

    @AfterAll
    static void stopStub()
    {
        s_stub.stop();
    }

    /** The import button's reading of the file (AbstractLoginView). */
    private static UserProfile read(File p_file) throws Exception
    {
        final String fileString = FileUtils.readFileToString(p_file, ECodePage.CP1252.getCharset()).trim();
        return UserProfile.Factory.parse(CipherUtils.decrypt(fileString));
    }

    @Test
    void exportedProfileIsImportedAndSent() throws Exception
    {
        final UserProfile exported = UserProfile.Factory.newInstance();
        exported.setUID(77);
        exported.setUniqueServerUID("old-uid");
        exported.setName("Uvoz Firma");
        exported.setPIB("100000024");
        exported.setPostalCode("11000");
        exported.setCity("Beograd");
        exported.setPassword(CipherUtils.encryptPassword("tajna123"));
        exported.setConfirmed(true);
        final File file = s_temp.resolve("uvoz.exp").toFile();
        Files.writeString(file.toPath(), CipherUtils.encrypt(exported.xmlText()) + "\r\n");

        final UserProfile profile = read(file);
        profile.setUID(0);
        profile.setUniqueServerUID("");
        profile.setCountryCode("SERBIA");
        profile.setConfirmed(false);
        profile.setBlocked(false);
        final UserProfile answer = (UserProfile) CommunicationUtils.manageRequest(
            CommunicationDataManager.prepareRequest(ECommunicationActionCode.PROFILE, profile), null, new NullProgressMonitor());

        assertEquals("Uvoz Firma", answer.getName());
        assertEquals("11000", answer.getPostalCode());
        assertTrue(CipherUtils.passwordMatch("tajna123", answer.getPassword()));
        assertFalse(answer.getConfirmed());
        assertFalse(answer.getUniqueServerUID().isEmpty());
        assertNotEquals("old-uid", answer.getUniqueServerUID());
        assertTrue(s_temp.resolve("data/server/profiles/" + answer.getUniqueServerUID() + ".xml").toFile().isFile());
    }

    @Test
    void fileThatIsNoExportIsRefused() throws Exception
    {
        final File file = s_temp.resolve("garbage.exp").toFile();
        Files.writeString(file.toPath(), "garbage");

        // the import catches any exception and says the file is no profile
        assertThrows(Exception.class, () -> read(file));
    }
}
