/*
 * Writes a Bosnian workspace's settings file and licence, then reads them back through
 * AppConfiguration, WorkspaceUtils and DataProvider. The setup runs once before the test, so the
 * workspace property already points at the temporary folder when the singletons are first asked.
 * The assertions cover the country, customer, network mode, folder interval, licence type and
 * city, and the login view ID derived from the country.
 */
package rs.cynelin.expedit.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.cclient.gui.views.AbstractLoginView;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The start before the workbench: the workspace's settings file and licence are read, and the login view follows them.
 */
public class AppConfigurationTest
{
    @BeforeAll
    public static void setUpWorkspace() throws Exception
    {
        Path workspace = Files.createTempDirectory("expedit-ws");
        // Set before any file is written or any singleton is reached, so the workspace lookup
        // resolves to this temporary folder.
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, workspace.toString());
        // Debug mode is not written here, and the test expects it to be off.
        Files.write(workspace.resolve("expedit.properties"), "country=BA\ncustomer=EXPRESS_ONE_BOSNIA\nnetwork.mode=true\nclient.autoImportCheckFolderIntervalMS=5000\n".getBytes(StandardCharsets.UTF_8));
        // The licence uses the e10 namespace. Of its elements, only the type COURIER and the city
        // Sarajevo are checked below.
        Files.write(workspace.resolve("licence.xml"), ("<UserLicence xmlns=\"http://expedit.cynelin.rs/e10\"><LicenceType>COURIER</LicenceType>"
                + "<UseShippingMandats>true</UseShippingMandats><UseCenterMandats>false</UseCenterMandats><CustomerName>Express One</CustomerName>"
                + "<CustomerAddress>A</CustomerAddress><CustomerPostalCode>71000</CustomerPostalCode><CustomerCity>Sarajevo</CustomerCity>"
                + "<CustomerPhone>033</CustomerPhone></UserLicence>").getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void settingsAndLicenceOfTheWorkspaceAreRead()
    {
        AppConfiguration configuration = AppConfiguration.getInstance();
        assertTrue(configuration.isConfigurationValid());
        assertEquals(ECountryCode.BOSNIA, configuration.getDefaultCountryCode());
        assertTrue(WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA));
        assertTrue(configuration.isNetworkMode());
        assertFalse(configuration.isDebugMode());
        // Read from client.autoImportCheckFolderIntervalMS in the settings file.
        assertEquals(5000, configuration.getClientAppConfiguration().getAutoImportCheckFolderIntervalMS());
        assertEquals(EUserLicenceType.COURIER.name(), DataProvider.getInstance().getUserLicence().getLicenceType());
        assertEquals("Sarajevo", DataProvider.getInstance().getUserLicence().getCustomerCity());
        // The login view's ID carries the country code from the settings, BA here.
        assertEquals("LoginView_BA", AbstractLoginView.ID());
        assertFalse(WorkspaceUtils.isCloneInstance());
    }
}
