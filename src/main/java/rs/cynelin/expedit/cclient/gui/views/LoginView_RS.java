/*
 * Builds the Serbian variant of the login view by filling in the hooks of AbstractLoginView: a
 * three-tab registration form, input masks for the tax and bank account fields, a check-digit test
 * for tax numbers, and a header with licensee data and an optional software-info column. The
 * registration composites are created once and kept in a list, so every later field lookup lands
 * on the same tab page. Password protection is reported as enabled, and bank account numbers are
 * always accepted.
 */
package rs.cynelin.expedit.cclient.gui.views;

import e10.UserLicence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

import rs.cynelin.expedit.cclient.gui.commands.handlers.OpenBrowserViewHandler;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.handlers.HandlerUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EBrowserStandardContent;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.ExternalUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;
import rs.cynelin.expedit.nebula.widgets.formattedtext.ITextFormatter;
import rs.cynelin.expedit.nebula.widgets.formattedtext.MaskFormatter;

public class LoginView_RS extends AbstractLoginView {

    /**
     * Holds the tab pages in tab order: index 0 is basic data, 1 is additional info and 2 is
     * password. The list stays empty until the first form lookup.
     */
    private final List<Composite> m_composites = new ArrayList<Composite>();
    
    /**
     * Builds all three tabs on the first call and afterwards only looks up a page, so calling this
     * once per field adds no extra tabs. The field's panel ordinal picks the page and must be 0 to
     * 2, or get throws IndexOutOfBoundsException.
     */
    @Override
    protected Composite getRegistrationFormComposite(TabFolder tabFolder, EFieldsNewProfile field) {
        if (m_composites.size() == 0) {
            FormToolkitHelper toolkit = new FormToolkitHelper(tabFolder.getDisplay());
            TabItem tabBasicData = toolkit.createTabItem(tabFolder, Messages.ProfilesView_30);
            TabItem tabOptionalData = toolkit.createTabItem(tabFolder, Messages._LBL_ADDITIONAL_INFO);
            TabItem tabPasswordData = toolkit.createTabItem(tabFolder, Messages.ProfilesView_5);
            // Composites are added in the same order the tabs were created, so list index and tab
            // position match.
            for (int i=0; i<3; i++) {
                m_composites.add(toolkit.createComposite(tabFolder, SWT.NONE, 2, 10, 10, 10, 10, true, true));
            }
            tabBasicData.setControl(m_composites.get(0));
            tabOptionalData.setControl(m_composites.get(1));
            tabPasswordData.setControl(m_composites.get(2));
        }
        return m_composites.get(field.getPanelOrdinalNr());
    }

    @Override
    protected boolean isPasswordProtectionEnabled() {
        return true;
    }
    
    /**
     * Only the tax number and bank account fields get a mask; every other field gets null.
     */
    @Override
    protected ITextFormatter getTextFieldMaskFormatter(EFieldsNewProfile field) {
        switch (field) {
        case PIB:
            return new MaskFormatter(Messages._GUI_FORMAT_VAT);
        case BANK_ACCOUNT_NR:
            return new MaskFormatter(Messages._GUI_FORMAT_BANK_ACCOUNT);
        default: 
            return null;
        }
    }

    /**
     * Returns true when the value is acceptable. Debug mode and the B2C partner configuration skip
     * every check below.
     */
    @Override
    protected boolean checkVAT(String textValue, boolean valueRequired) {
        if (AppConfiguration.getInstance().isDebugMode())
            return true;
        
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA))
            return true;
        
        // An all-zero string as long as the VAT mask counts as an empty entry. It passes only when
        // the value is not required.
        String zeros = StringUtils.leftPad("", Messages._GUI_FORMAT_VAT.length(), "0");
        if (zeros.equals(textValue))
            return !valueRequired;
            
        // Anything other than exactly nine digits fails before the digit arithmetic, so the
        // parseInt calls below cannot throw.
        if (!Pattern.matches("[0-9]{9}", textValue))
            return false;
        // Keeps a running remainder over the first eight digits and derives the expected ninth.
        // For example, with "100000008" saldo goes 2, 4, 8, 5, 10, 9, 7, 3. At the sixth digit the
        // sum mod 10 is 0, so it becomes 10, and 20 mod 11 gives 9. Then (11-3)%10 = 8 matches the
        // last digit.
        int saldo=10;
        for (int i=0; i<8; i++) {
            saldo=(saldo+Integer.parseInt(textValue.substring(i, i+1)))%10;
            // A zero remainder is replaced by 10 so the doubling step never collapses to 0.
            if (saldo==0) saldo=10;
            saldo=saldo*2%11;
        }
        // The outer %10 maps a saldo of 1 (11-1 = 10) to check digit 0.
        int ctl = (11-saldo)%10;
        if (ctl == Integer.parseInt(textValue.substring(8)))
            return true;
       
        return false;
    }
    
    /**
     * Bank account numbers are never rejected in this variant.
     */
    @Override
    protected boolean checkBankAccount(String textValue, boolean valueRequired) {
        return true;
    }

    @Override
    protected void createCustomerLogoComposite(Composite parent, UserLicence userLicence) {
        FormToolkitHelper toolkit = getToolkitHelper();
        // The client gets four columns, for the info block, the logo, the separator and the
        // software-info block; other setups get two.
        Composite companyInfoHolder = toolkit.createComposite(parent, SWT.NONE, AppUtils.isClient() ? 4 : 2, 20, 5, 10, 0, true, false);
        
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
        
        // The separator and the software-info column appear only on the client when the workspace
        // is configured for CITY_EXPRESS_SERBIA.
        if (AppUtils.isClient() && WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
            // separator
            Label separator = toolkit.createSeparator(companyInfoHolder, SWT.VERTICAL);
            separator.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
            
            // Expedit info
            Composite softwareInfo = toolkit.createComposite(companyInfoHolder, SWT.NONE, 1, 0, 0, 0, 2, false, false);
            Label expeditVersion = toolkit.createLabel(softwareInfo, String.format("%s %s", AppUtils.APPLICATION_TITLE, AppUtils.getVersionAsString(false, false)));
            GUIUtils.setFontBold(expeditVersion);
            // The empty label leaves a blank row between the version line and the links.
            toolkit.createLabel(softwareInfo, "");
            
            // changelog hyperlink
            Hyperlink newsLink = toolkit.createHyperlink(softwareInfo, "Novosti", SWT.NONE);
            // Opens the browser view with the changelog as its standard content, through the
            // parameterized command.
            newsLink.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    Map<String, String> params = new HashMap<>();
                    params.put(OpenBrowserViewHandler.PARAM_STANDARD_CONTENT_ID, EBrowserStandardContent.CHANGELOG.name());
                    new HandlerUtils().callParameterizedCommand(OpenBrowserViewHandler.ID, params, true);
                }
            });
            
            // feedback hyperlink
            Hyperlink feedbackMail = toolkit.createHyperlink(softwareInfo, "Primedbe i sugestije", SWT.NONE);
            feedbackMail.addHyperlinkListener(new HyperlinkAdapter() {
                @Override
                public void linkActivated(HyperlinkEvent e) {
                    // Opens a mail window to the feedback address with a preset subject and an
                    // empty body.
                    new ExternalUtils().openMailWindows("feedback@courier.example", "Expedit - Primedbe i sugestije", "", null);
                }
            });
        }
    }

}
