/*
 * Builds the demo login view's registration form: on the first request it creates three tabbed
 * panels and then returns the panel that matches a field's panel ordinal. It also gives input
 * masks to the VAT and bank account fields and returns fixed answers for password protection and
 * the validation checks.
 */
package rs.cynelin.expedit.cclient.gui.views;

import e10.UserLicence;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.nebula.widgets.formattedtext.ITextFormatter;
import rs.cynelin.expedit.nebula.widgets.formattedtext.MaskFormatter;

public class LoginView_DEMO  extends AbstractLoginView {

	/**
	 * Holds the three tab composites in the order basic, additional, password; it stays empty
	 * until the first call to getRegistrationFormComposite fills it.
	 */
	private final List<Composite> m_composites = new ArrayList<Composite>();

	public LoginView_DEMO() {
	}

	@Override
	protected Composite getRegistrationFormComposite(TabFolder tabFolder, EFieldsNewProfile field) {
		// The tabs are created only on the first call; later calls reuse the same composites, so
		// no tabs are added twice.
		if(m_composites.size() == 0) {
			FormToolkitHelper toolkit = new FormToolkitHelper(tabFolder.getDisplay());
	        TabItem tabBasicData = toolkit.createTabItem(tabFolder,Messages.ProfilesView_30);
	        TabItem tabOptionalData = toolkit.createTabItem(tabFolder,Messages._LBL_ADDITIONAL_INFO);
	        TabItem tabPasswordData = toolkit.createTabItem(tabFolder,Messages.ProfilesView_5);
	        
	        for(int i = 0; i < 3; i++) {
				m_composites.add(toolkit.createComposite(tabFolder,SWT.NONE, 2, 10, 10, 10, 10, true, true));
			}
	        
	        // The index order must match getPanelOrdinalNr: 0 is basic data, 1 is additional info,
	        // 2 is password.
	        tabBasicData.setControl(m_composites.get(0));
	        tabOptionalData.setControl(m_composites.get(1));
	        tabPasswordData.setControl(m_composites.get(2));
		}
		// An ordinal outside 0–2 throws IndexOutOfBoundsException.
		return m_composites.get(field.getPanelOrdinalNr());
	}

	@Override
	protected boolean isPasswordProtectionEnabled() {
		return true;
	}
	@Override
	protected ITextFormatter getTextFieldMaskFormatter(EFieldsNewProfile field) {
		switch (field) {
			case PIB:
				return new MaskFormatter(Messages._GUI_FORMAT_VAT);
			case BANK_ACCOUNT_NR:
				return new MaskFormatter(Messages._GUI_FORMAT_BANK_ACCOUNT);
			// Every other field gets no mask (null).
			default:
				return null;
		}
	}
	@Override
	protected boolean checkVAT(String textValue, boolean valueRequired) {
		return true;
	}

	@Override
	protected boolean checkBankAccount(String textValue, boolean valueRequired) {
		return false;
	}

	@Override
	protected void createCustomerLogoComposite(Composite parent, UserLicence userLicence) {
		
		
	}
}
