/*
 * Sets up a workspace configured for BA, then types a street and a house number into the separate
 * fields of AddressComposite. It checks the Address that getAddress builds and what clear leaves
 * behind.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

class AddressCompositeTest
{
    @TempDir
    static Path s_workspace;

    @BeforeAll
    static void setUp() throws Exception
    {
        // Set before any composite is built, so that the default country comes from this
        // configuration.
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, s_workspace.toString());
        Files.writeString(new File(s_workspace.toFile(), AppConfiguration.FILE_NAME).toPath(),
                "country=BA\ncustomer=EXPRESS_ONE_BOSNIA\n", StandardCharsets.UTF_8);
    }

    @Test
    void separateHouseNumberAndDefaultCountry()
    {
        final Shell shell = new Shell(Display.getDefault());
        // With these constructor flags, the street and the house number are separate text fields,
        // the third and fourth children. The test reaches them by index, so changing the order of
        // the children breaks it.
        final AddressComposite composite = new AddressComposite(shell, SWT.NONE, null, true, false, true, true);
        final Control[] children = composite.getChildren();
        ((Text) children[2]).setText(" Titova ");
        ((Text) children[3]).setText("12a");

        Address address = composite.getAddress();
        // Surrounding spaces are trimmed from the street.
        assertEquals("Titova", address.getStreetAddress());
        assertEquals("12a", address.getHouseNumber());
        // A field left untouched gives an empty string, not null.
        assertEquals("", address.getPostalCode());
        // No country was picked, so the workspace configuration's BA gives BOSNIA.
        assertEquals(ECountryCode.BOSNIA, address.getCountryCode());

        // clear empties the text fields again.
        composite.clear();
        address = composite.getAddress();
        assertEquals("", address.getStreetAddress());
        assertEquals("", address.getHouseNumber());
        shell.dispose();
    }
}
