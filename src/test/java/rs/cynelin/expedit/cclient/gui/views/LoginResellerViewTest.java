/*
 * Checks reseller login with a RESELLER licence in an RS workspace. setUp writes two reseller
 * profiles as XML files under the stub's data folder, one valid and one invalidated, and points
 * the proxy at a StubServer serving that folder. The test builds LoginResellerView in a bare shell
 * and feeds it logins through login(), which fills the view's text fields and fires its login
 * button; it then reads DataProvider's reseller profile and ApplicationWorkbenchAdvisor's initial
 * perspective. Only the last login is expected to store a profile and change the initial
 * perspective.
 */
package rs.cynelin.expedit.cclient.gui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import e10.ResellerProfile;
import rs.cynelin.expedit.cclient.gui.AppConstants;
import rs.cynelin.expedit.cclient.gui.ApplicationWorkbenchAdvisor;
import rs.cynelin.expedit.cclient.gui.perspectives.LoginResellerPerspective;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.stubs.StubServer;

/**
 * A RESELLER licence without a stored reseller starts on the reseller login; the courier's answer to the
 * view's login decides whether the reseller is saved. The perspective switch after it needs the workbench.
 */
public class LoginResellerViewTest
{
    @TempDir
    static Path s_temp;

    private static StubServer s_stub;

    @BeforeAll
    static void setUp() throws Exception
    {
        final Path workspace = Files.createDirectories(s_temp.resolve("ws"));
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        Files.writeString(workspace.resolve("expedit.properties"),
            "country=RS\ncustomer=CITY_EXPRESS_SERBIA\nserver.protocol=http\nserver.address=server.courier.example\n");
        Files.writeString(workspace.resolve("licence.xml"),
            "<UserLicence xmlns=\"http://expedit.cynelin.rs/e10\"><LicenceType>RESELLER</LicenceType></UserLicence>");
        DataSourceManager.getDataSource().initDataSource(new NullProgressMonitor(), 1000);
        // The stub serves the data folder, so the reseller files go under server/resellers inside
        // it.
        final Path resellers = Files.createDirectories(s_temp.resolve("data/server/resellers"));
        // prodavac is the one login expected to succeed; stari has the same password but is
        // invalidated.
        reseller(resellers, "prodavac", false);
        reseller(resellers, "stari", true);
        s_stub = new StubServer(0, s_temp.resolve("data").toFile());
        ProxySettings.getInstance().setProxy("127.0.0.1", Integer.toString(s_stub.getPort()), "", "");
    }

    private static void reseller(Path p_folder, String p_username, boolean p_invalidated) throws Exception
    {
        final ResellerProfile reseller = ResellerProfile.Factory.newInstance();
        // The "R-" prefix gives a UID the test can match after login, for example "R-prodavac".
        reseller.setUniqueServerUID("R-" + p_username);
        reseller.setUsername(p_username);
        reseller.setPassword("tajna");
        reseller.setInvalidated(p_invalidated);
        // Each file is named after the username plus .xml and holds the profile's xmlText().
        Files.writeString(p_folder.resolve(p_username + ".xml"), reseller.xmlText());
    }

    @AfterAll
    static void tearDown()
    {
        s_stub.stop();
        DataSourceManager.getDataSource().stopDataSource();
    }

    /** Types the login into the view's two fields and presses its button. */
    private static void login(Composite p_parent, List<Text> p_fields, String p_username, String p_password)
    {
        // Precondition: the depth-first walk must meet both Text fields before the button, because
        // the button branch reads indexes 0 and 1 of the shared list; otherwise get throws
        // IndexOutOfBoundsException.
        for (Control control : p_parent.getChildren())
        {
            if (control instanceof Text)
            {
                p_fields.add((Text) control);
            }
            else if (control instanceof Composite)
            {
                // The same list is passed down, so fields found in nested composites count toward
                // the two.
                login((Composite) control, p_fields, p_username, p_password);
            }
            else if (control instanceof Button && Messages.ProfilesView_15.equals(((Button) control).getText()))
            {
                p_fields.get(0).setText(p_username);
                p_fields.get(1).setText(p_password);
                // Firing SWT.Selection with null event data runs the button's listeners the way a
                // click would, within this call.
                control.notifyListeners(SWT.Selection, null);
            }
        }
    }

    @Test
    void onlyAValidResellerIsSaved()
    {
        final ApplicationWorkbenchAdvisor advisor = new ApplicationWorkbenchAdvisor();
        // Before any login, the advisor starts on the reseller login perspective.
        assertEquals(LoginResellerPerspective.ID, advisor.getInitialWindowPerspectiveId());
        final Shell shell = new Shell();
        new LoginResellerView().createPartControl(shell);

        // Each call gets a fresh list, so fields never carry over from an earlier login.
        login(shell, new ArrayList<Text>(), "", "");
        login(shell, new ArrayList<Text>(), "nepoznat", "tajna");
        login(shell, new ArrayList<Text>(), "stari", "tajna");
        // Empty input, an unknown username and the invalidated reseller all leave no reseller
        // profile stored.
        assertNull(DataProvider.getInstance().getResellerProfile());

        // The valid login is expected to throw IllegalStateException, yet the next line shows the
        // profile was saved before the throw.
        assertThrows(IllegalStateException.class, () -> login(shell, new ArrayList<Text>(), "prodavac", "tajna"));
        assertEquals("R-prodavac", DataProvider.getInstance().getResellerProfile().getUniqueServerUID());
        // With a reseller stored, the advisor now starts on the system perspective.
        assertEquals(AppConstants.INITIAL_SYSTEM_PERSPECTIVE_ID, advisor.getInitialWindowPerspectiveId());
        shell.dispose();
    }
}
