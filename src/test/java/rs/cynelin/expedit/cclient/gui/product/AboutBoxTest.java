/*
 * Opens the About box over an active 800×600 shell and reads the texts it shows. setUp prepares a
 * BA workspace with a DEMO licence that names a customer, starts the data source and turns on
 * SYSVARS.SHOW_INTRO_NEWS; tearDown stops the data source. The test walks every other open shell
 * with collectTexts, disposing each one, then checks for the version line, the licence label and
 * the "Novo u ovoj verziji" link, and checks that the customer name appears nowhere.
 */
package rs.cynelin.expedit.cclient.gui.product;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rs.cynelin.expedit.cclient.gui.i18n.Messages;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The About box of a BA program with a DEMO licence, opened over the program's window.
 */
public class AboutBoxTest
{
    @TempDir
    static Path s_workspace;

    @BeforeAll
    static void setUp() throws Exception
    {
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, s_workspace.toString());
        Files.writeString(s_workspace.resolve("expedit.properties"), "country=BA\ncustomer=EXPRESS_ONE_BOSNIA\n");
        Files.writeString(s_workspace.resolve("licence.xml"),
            "<UserLicence xmlns=\"http://expedit.cynelin.rs/e10\"><LicenceType>DEMO</LicenceType><CustomerName>Express One</CustomerName></UserLicence>");
        DataSourceManager.getDataSource().initDataSource(new NullProgressMonitor(), 1000);
        // Saved only after initDataSource, because the variable is written through a DB handler.
        DBHandlerSysVars.saveVar(SYSVARS.SHOW_INTRO_NEWS, "true");
    }

    @AfterAll
    static void tearDown()
    {
        DataSourceManager.getDataSource().stopDataSource();
    }

    @Test
    void showsTheVersionTheDemoLabelAndTheWhatsNewLink()
    {
        final Display display = Display.getDefault();
        final Shell window = new Shell(display);
        window.setBounds(0, 0, 800, 600);
        window.open();
        window.forceActive();
        // Pumps events up to 50 times with 20 ms pauses, about one second, until the window is the
        // active shell; the loop ends either way, so a window that never activates does not fail
        // here.
        for (int i = 0; i < 50 && display.getActiveShell() != window; i++)
        {
            display.readAndDispatch();
            sleep();
        }

        AboutBox.openAboutBox();

        final List<String> texts = new ArrayList<>();
        // Every shell except the main window counts as part of the About box, and disposing each
        // one here leaves the shared Display free of it for later tests.
        for (Shell shell : display.getShells())
        {
            if (shell != window)
            {
                collectTexts(shell, texts);
                shell.dispose();
            }
        }
        window.dispose();
        // Each assertion passes the collected texts as its message, so a failure shows what the
        // box displayed.
        assertTrue(texts.contains(String.format("%s: %s", Messages.AboutBox_10, AppUtils.getVersionAsString(true, true))), texts.toString());
        assertTrue(texts.contains(EUserLicenceType.DEMO.getLicenceLabel()), texts.toString());
        assertTrue(texts.contains("Novo u ovoj verziji"), texts.toString());
        // Uses contains rather than equality, so the name must not appear even inside a longer
        // text.
        assertTrue(texts.stream().noneMatch(text -> text.contains("Express One")), texts.toString());
    }

    private static void collectTexts(Composite p_parent, List<String> p_texts)
    {
        // Visits the widget tree depth first and collects texts in that order; order does not
        // matter, since the test only checks contains.
        for (Control control : p_parent.getChildren())
        {
            if (control instanceof Label)
            {
                p_texts.add(((Label) control).getText());
            }
            else if (control instanceof Hyperlink)
            {
                p_texts.add(((Hyperlink) control).getText());
            }
            if (control instanceof Composite)
            {
                collectTexts((Composite) control, p_texts);
            }
        }
    }

    private static void sleep()
    {
        try
        {
            Thread.sleep(20);
        }
        catch (InterruptedException e)
        {
            // Catching InterruptedException clears the interrupt flag, so this restores it and the
            // thread still shows as interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
