/*
 * Supplies this view's variant of the login and registration screen on top of AbstractLoginView.
 * It spreads the new-profile form fields over three tab pages that are built once and then reused.
 * It turns on password protection and gives input masks to the VAT and bank account fields. Its
 * validators accept only digits for VAT and any bank account value. It also builds a header
 * showing the licensee's name, contact lines and logo, and in client mode adds the application
 * title and version.
 */
package rs.cynelin.expedit.cclient.gui.views;

import e10.UserLicence;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;
import rs.cynelin.expedit.nebula.widgets.formattedtext.ITextFormatter;
import rs.cynelin.expedit.nebula.widgets.formattedtext.MaskFormatter;

public class LoginView_ME extends AbstractLoginView {

    /**
     * Holds the three tab page composites in tab order, so that a field's panel ordinal can be
     * used directly as an index.
     */
    private final List<Composite> m_composites = new ArrayList<Composite>();
    
    @Override
    protected Composite getRegistrationFormComposite(TabFolder tabFolder, EFieldsNewProfile field) {
        // The tabs are built only on the first call and later calls reuse them, which keeps
        // repeated calls from adding more tabs to the folder.
        if (m_composites.size() == 0) {
            FormToolkitHelper toolkit = new FormToolkitHelper(tabFolder.getDisplay());
            TabItem tabBasicData = toolkit.createTabItem(tabFolder, Messages.ProfilesView_30);
            TabItem tabOptionalData = toolkit.createTabItem(tabFolder, Messages._LBL_ADDITIONAL_INFO);
            TabItem tabPasswordData = toolkit.createTabItem(tabFolder, Messages.ProfilesView_5);
            // Composites are added in the same order the tab items were created, so indexes 0, 1
            // and 2 pair with basic, additional and password data.
            for (int i=0; i<3; i++) {
                m_composites.add(toolkit.createComposite(tabFolder, SWT.NONE, 2, 10, 10, 10, 10, true, true));
            }
            tabBasicData.setControl(m_composites.get(0));
            tabOptionalData.setControl(m_composites.get(1));
            tabPasswordData.setControl(m_composites.get(2));
        }
        // A field whose panel ordinal is 2 lands on the password tab, and an ordinal outside 0 to
        // 2 throws IndexOutOfBoundsException.
        return m_composites.get(field.getPanelOrdinalNr());
    }

    @Override
    protected boolean isPasswordProtectionEnabled() {
        return true;
    }

    @Override
    protected ITextFormatter getTextFieldMaskFormatter(EFieldsNewProfile field) {
        // Fields other than PIB and the bank account number get null, meaning they have no mask.
        switch (field) {
        case PIB:
            return new MaskFormatter(Messages._GUI_FORMAT_VAT);
        case BANK_ACCOUNT_NR:
            return new MaskFormatter(Messages._GUI_FORMAT_BANK_ACCOUNT);
        default: 
            return null;
        }
    }

    @Override
    protected boolean checkVAT(String textValue, boolean valueRequired) {
        // The whole string must be one or more digits, so "123" passes while "12-3" or "" fails.
        if (!Pattern.matches("[0-9]+", textValue))
            return false;
        return true;
    }

    @Override
    protected boolean checkBankAccount(String textValue, boolean valueRequired) {
        // Every bank account value is accepted here.
        return true;
    }

    @Override
    protected void createCustomerLogoComposite(Composite parent, UserLicence userLicence) {
        FormToolkitHelper toolkit = getToolkitHelper();
        // In client mode there are four columns (company info, logo, separator, software info),
        // and otherwise two (company info, logo).
        Composite companyInfoHolder = toolkit.createComposite(parent, SWT.NONE, AppUtils.isClient() ? 4 : 2, 20, 5, 10, 0, true, false);
        
        // A one-column stack whose labels are right-aligned toward the logo.
        Composite companyInfo = toolkit.createComposite(companyInfoHolder, SWT.NONE, 1, 0, 0, 0, 2, true, false);
        // company name
        toolkit.createLabel(companyInfo, String.format("%s:", Messages._LICENSED_TO)).setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
        
        Label licensee = toolkit.createLabel(companyInfo, userLicence.getCustomerName());
        GUIUtils.setFontBold(licensee);
        licensee.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
        licensee.setAlignment(SWT.RIGHT);
        
        // company address
        String contactData = String.format("%s, %s %s\n%s", 
                        userLicence.getCustomerAddress(),
                        userLicence.getCustomerPostalCode(),
                        userLicence.getCustomerCity(),
                        userLicence.getCustomerPhone());
        Label contactLbl = toolkit.createLabel(companyInfo, contactData);
        contactLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
        contactLbl.setAlignment(SWT.RIGHT);
        
        // Licensee logo
        toolkit.createLabel(companyInfoHolder, "").setImage(ImagesProvider.getImage(EExpeditImage.LOGO_LICENSEE));
        
        // These widgets fill the two extra columns reserved above for client mode.
        if (AppUtils.isClient()) {
            // separator
            Label separator = toolkit.createSeparator(companyInfoHolder, SWT.VERTICAL);
            separator.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
            
            // Expedit info
            Composite softwareInfo = toolkit.createComposite(companyInfoHolder, SWT.NONE, 1, 0, 0, 0, 2, false, false);
            Label expeditVersion = toolkit.createLabel(softwareInfo, String.format("%s %s", AppUtils.APPLICATION_TITLE, AppUtils.getVersionAsString(false, false)));
            GUIUtils.setFontBold(expeditVersion);
        }
    }
    
}
