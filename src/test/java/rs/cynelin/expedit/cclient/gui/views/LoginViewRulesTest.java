/*
 * Calls validation methods of LoginView_RS and LoginView_BA directly, without building the views'
 * controls. setUp writes an RS workspace configuration. Each test sets the static
 * Messages._GUI_FORMAT_VAT itself, because that value is shared by every view the tests create and
 * tests may run in any order. The registration test puts two password Text widgets into the view's
 * field map and checks the full, ordered list of faults that getEmptyRequiredFieldsList returns
 * for a profile with several bad fields.
 */
package rs.cynelin.expedit.cclient.gui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import e10.UserProfile;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

class LoginViewRulesTest
{
    @TempDir
    static Path s_workspace;

    @BeforeAll
    static void setUp() throws Exception
    {
        System.setProperty(WorkspaceUtils.WORKSPACE_PROPERTY, s_workspace.toString());
        // The workspace's AppConfiguration.FILE_NAME file holds the country and customer.
        Files.writeString(new File(s_workspace.toFile(), AppConfiguration.FILE_NAME).toPath(),
                "country=RS\ncustomer=CITY_EXPRESS_SERBIA\n", StandardCharsets.UTF_8);
    }

    @Test
    void serbianVatHasAControlDigit()
    {
        // A nine-character mask for the nine-digit Serbian number.
        Messages._GUI_FORMAT_VAT = "#########";
        final LoginView_RS view = new LoginView_RS();
        assertTrue(view.checkVAT("100000024", true));
        // 100000024 and 100000025 differ only in the last digit, so only a control-digit check can
        // tell them apart.
        assertFalse(view.checkVAT("100000025", true));
        // Eight digits against the nine-character mask fails.
        assertFalse(view.checkVAT("10000002", true));
        assertFalse(view.checkVAT("000000000", true));
        // The same all-zero number fails when the second argument is true and passes when it is
        // false.
        assertTrue(view.checkVAT("000000000", false));
        assertTrue(view.checkBankAccount("", true));
    }

    @Test
    void bosnianVatHasTwelveDigits()
    {
        Messages._GUI_FORMAT_VAT = "############";
        final LoginView_BA view = new LoginView_BA();
        // Twelve digits pass; one digit short fails.
        assertTrue(view.checkVAT("123456789012", true));
        assertFalse(view.checkVAT("12345678901", true));
        assertFalse(view.checkVAT("000000000000", true));
    }

    @Test
    void registrationFormListsEveryFault()
    {
        Messages._GUI_FORMAT_VAT = "#########";
        final LoginView_RS view = new LoginView_RS();
        final Shell shell = new Shell(Display.getDefault());
        // Two different passwords make the password mismatch the last fault expected.
        final String[] passwords = { "tajna123", "tajna124" };
        for (int i = 0; i < passwords.length; i++)
        {
            final Text text = new Text(shell, SWT.PASSWORD);
            text.setText(passwords[i]);
            // The passwords reach the view only through these widgets; the shell is disposed only
            // after getEmptyRequiredFieldsList has run.
            view.getRegistrationFieldsMap().put(i == 0 ? EFieldsNewProfile.PASSWORD1 : EFieldsNewProfile.PASSWORD2, text);
        }
        // the form's values as getNewProfileChecked puts them into the profile
        final UserProfile profile = DataTypesFactory.createUserProfile();
        profile.setClID1("");
        profile.setContactPerson("");
        profile.setAddress("");
        profile.setPostalCode("");
        profile.setCity("");
        profile.setPhoneNr("");
        profile.setName("Firma");
        // This is the number the first test rejects, so it is reported with Messages.LoginView_2.
        profile.setPIB("100000025");
        profile.setBankAccoutID("160-0000000012345-00");
        profile.setCountryCode("SERBIA");
        // An incomplete address, reported with its value appended.
        profile.setEmail("pera@");
        profile.setAcceptedBusinessContract(false);

        final List<String> faults = view.getEmptyRequiredFieldsList(profile);
        shell.dispose();

        // The expected list fixes the order of faults: contact person, email, PIB, CLID1, address,
        // then postal code and city, bank account, phone, passwords. Name and country code are
        // set, so they do not appear.
        assertEquals(List.of(EFieldsNewProfile.CONTACT_PERSON.getLabelText(), EFieldsNewProfile.EMAIL.getLabelText() + ": pera@",
                EFieldsNewProfile.PIB.getLabelText() + ": " + Messages.LoginView_2, EFieldsNewProfile.CLID1.getLabelText(),
                EFieldsNewProfile.ADDRESS.getLabelText() + ": " + AddressComposite.ADDRESS,
                EFieldsNewProfile.ADDRESS.getLabelText() + ": " + AddressComposite.POSTAL_CODE_AND_CITY,
                EFieldsNewProfile.BANK_ACCOUNT_NR.getLabelText() + ": " + Messages.LoginView_3, EFieldsNewProfile.PHONE.getLabelText(),
                String.format(Messages.ProfilesView_16, EFieldsNewProfile.PASSWORD1.getLabelText(), EFieldsNewProfile.PASSWORD2.getLabelText())),
                faults);
        // a registered profile is password-protected, so the login view lets it in once confirmed
        assertTrue(profile.getPasswordProtected());
    }
}
