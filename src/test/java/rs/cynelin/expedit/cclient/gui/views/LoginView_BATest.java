/*
 * Times how long building LoginView_BA takes while TestWorkspace.silentProxy() is open, and
 * expects it to finish in under 15 s. It creates a BA workspace with a COURIER licence, starts the
 * data source before building the view, and stops it afterwards.
 */
package rs.cynelin.expedit.cclient.gui.views;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.utils.TestWorkspace;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

/**
 * BA: the login screen asks the vendor's site for its banner while it is built.
 */
class LoginView_BATest
{
    @Test
    void bannerSiteThatKeepsSilentHoldsTheScreenOnlyBriefly() throws Exception
    {
        Path workspace = TestWorkspace.create("BA", "EXPRESS_ONE_BOSNIA");
        // A COURIER licence with center mandates on, shipping mandates off and a customer name.
        Files.writeString(workspace.resolve("licence.xml"), "<UserLicence xmlns=\"http://expedit.cynelin.rs/e10\"><LicenceType>COURIER</LicenceType>"
                + "<UseShippingMandats>false</UseShippingMandats><UseCenterMandats>true</UseCenterMandats><CenterMandat><MandatCode>71</MandatCode>"
                + "</CenterMandat><CustomerName>Express One</CustomerName></UserLicence>");
        DataSourceManager.getDataSource().initDataSource(new NullProgressMonitor(), 1000);
        long took;
        // The silent socket lives only for the view build; try-with-resources closes it even if
        // the build throws.
        try (ServerSocket silent = TestWorkspace.silentProxy())
        {
            Shell shell = new Shell();
            long start = System.currentTimeMillis();
            new LoginView_BA().createPartControl(shell);
            // Times only createPartControl, not shell creation or disposal.
            took = System.currentTimeMillis() - start;
            shell.dispose();
        }
        DataSourceManager.getDataSource().stopDataSource();
        assertTrue(took < 15000, took + " ms");
    }
}
