package rs.cynelin.expedit.cclient.gui.views;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

class LoginViewRulesTest
{
    @TempDir
    static Path s_workspace;

    @BeforeAll
    static void setUp() throws Exception
    {
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, s_workspace.toString());
        Files.writeString(new File(s_workspace.toFile(), AppConfiguration.FILE_NAME).toPath(),
                "country=RS\ncustomer=CITY_EXPRESS_SERBIA\n", StandardCharsets.UTF_8);
    }

    @Test
    void serbianVatHasAControlDigit()
    {
        Messages._GUI_FORMAT_VAT = "#########";
        final LoginView_RS view = new LoginView_RS();
        assertTrue(view.checkVAT("100000024", true));
        assertFalse(view.checkVAT("100000025", true));
        assertFalse(view.checkVAT("10000002", true));
        assertFalse(view.checkVAT("000000000", true));
        assertTrue(view.checkVAT("000000000", false));
        assertTrue(view.checkBankAccount("", true));
    }

    @Test
    void bosnianVatHasTwelveDigits()
    {
        Messages._GUI_FORMAT_VAT = "############";
        final LoginView_BA view = new LoginView_BA();
        assertTrue(view.checkVAT("123456789012", true));
        assertFalse(view.checkVAT("12345678901", true));
        assertFalse(view.checkVAT("000000000000", true));
    }
}
