/*
 * Builds one variant of the login screen by filling in the hooks of AbstractLoginView. It lays out
 * the registration form as three tabs and picks a mask and a check for each field. It also builds
 * a licensee header with an optional remote banner, and an outdated-version warning whose link
 * runs the update command. The tab panels are created on first request and cached in a list, so
 * every later field lookup reuses them. The banner is probed with a HEAD request before the
 * embedded browser is given any markup that loads it.
 */
package rs.cynelin.expedit.cclient.gui.views;

import e10.UserLicence;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;
import rs.cynelin.expedit.nebula.widgets.formattedtext.ITextFormatter;
import rs.cynelin.expedit.nebula.widgets.formattedtext.MaskFormatter;

public class LoginView_BA  extends AbstractLoginView {

	/**
	 * Timeout of the banner's request (it is asked while the view is built).
	 */
	private static final int BANNER_TIMEOUT_MS = 3000;

	/**
	 * Tab panels in tab order: index 0 is basic data, 1 is additional info and 2 is password. The
	 * list stays empty until the first getRegistrationFormComposite call.
	 */
	private final List<Composite> m_composites = new ArrayList<Composite>();

	public LoginView_BA() {
	}

	@Override
	protected Composite getRegistrationFormComposite(TabFolder tabFolder, EFieldsNewProfile field) {
		// The empty-list check makes tab creation run only once. Tabs and panels are added in the
		// same order, so list indices match tab positions.
		if(m_composites.size() == 0) {
			FormToolkitHelper toolkit = new FormToolkitHelper(tabFolder.getDisplay());
	        TabItem tabBasicData = toolkit.createTabItem(tabFolder,Messages.ProfilesView_30);
	        TabItem tabOptionalData = toolkit.createTabItem(tabFolder,Messages._LBL_ADDITIONAL_INFO);
	        TabItem tabPasswordData = toolkit.createTabItem(tabFolder,Messages.ProfilesView_5);
	        
	        for(int i = 0; i < 3; i++) {
				m_composites.add(toolkit.createComposite(tabFolder,SWT.NONE, 2, 10, 10, 10, 10, true, true));
			}
	        
	        tabBasicData.setControl(m_composites.get(0));
	        tabOptionalData.setControl(m_composites.get(1));
	        tabPasswordData.setControl(m_composites.get(2));
		}
		// getPanelOrdinalNr must be 0, 1 or 2, or get throws IndexOutOfBoundsException; for
		// example, ordinal 1 returns the additional-info panel. The panels stay bound to the
		// folder from the first call, even if a later call passes a different folder.
		return m_composites.get(field.getPanelOrdinalNr());
	}

	@Override
	protected boolean isPasswordProtectionEnabled() {
		return true;
	}
	@Override
	protected boolean showCutoffTime() {
		return true;
	}
	@Override
	protected int[] getProfilesTableColumnWidths() {
		return new int[]{270,90,115,145};
	}
	@Override
	protected ITextFormatter getTextFieldMaskFormatter(EFieldsNewProfile field) {
		// PIB uses the VAT format mask and CLID1 uses a thirteen-position mask. A null result
		// leaves the bank account and every other field unmasked.
		switch (field) {
			case PIB:
				return new MaskFormatter(Messages._GUI_FORMAT_VAT);
			case CLID1:
				return new MaskFormatter("#############");
			case BANK_ACCOUNT_NR:
				return null;
			default:
				return null;
		}
	}
	
	
	@Override
	protected boolean checkVAT(String textValue, boolean valueRequired) {
		// Builds a run of zeros as long as the VAT format; a format of length 12 gives
		// "000000000000". A value equal to it counts as an empty field, which passes only when no
		// value is required.
		String zeros = StringUtils.leftPad("", Messages._GUI_FORMAT_VAT.length(), "0");
		if(zeros.equals(textValue)){
			return !valueRequired;
		}
		// Pattern.matches must match the whole string, so only exactly twelve ASCII digits pass. A
		// null textValue fails the equals check and then makes matches throw.
		return Pattern.matches("[0-9]{12}", textValue); 
	}

	@Override
	protected boolean checkBankAccount(String textValue, boolean valueRequired) {
		// Bank account numbers always pass, whether or not a value is required.
		return true;
	}
	
	
	
	@Override
	protected void createCustomerLogoComposite(Composite parent, final UserLicence userLicence) {
		final FormToolkitHelper toolkit = getToolkitHelper();
		
			// Three columns: the banner browser, the licensee text and the logo label.
			Composite companyInfoHolder = toolkit.createComposite(parent, SWT.NONE, 3, 20, 5, 10, 0, true, false);
			final Browser browser = new Browser(companyInfoHolder, SWT.NO_FOCUS);
			GridData browserLayoutData = new GridData(SWT.RIGHT,SWT.NONE,true,true);
			browserLayoutData.widthHint = 200;
			browserLayoutData.heightHint = 80;
			browser.setLayoutData(browserLayoutData);
			
			
			String httpProtocol = NetworkUtils.getHttpProtocol();
			// The timestamp query makes each URL unique, so cached responses are not reused
			// between logins.
			String imgURL = httpProtocol + "://assets.vendor.example/_custom/branch.example/banner/bannerTop2.png?ts=" + System.currentTimeMillis();
			boolean imageExists = false;
			// HEAD request: show the banner only if it exists and is not empty
			try{
				URL url = new URL(imgURL);
			    HttpURLConnection  urlConn = (HttpURLConnection ) url.openConnection();
			    // The probe runs while the view is built, so both limits keep an unreachable host
			    // from stalling it. The connect and read limits apply separately.
			    urlConn.setConnectTimeout(BANNER_TIMEOUT_MS);
			    urlConn.setReadTimeout(BANNER_TIMEOUT_MS);
				urlConn.setRequestMethod("HEAD");
				// Only a 200 reply with a positive Content-Length counts as a banner. A reply
				// without that header leaves imageExists false, and a non-numeric value throws
				// NumberFormatException, which the catch below handles.
				if(urlConn.getResponseCode() == HttpURLConnection.HTTP_OK){
				  String sLength = urlConn.getHeaderField("Content-Length"); // names of headers are case-insensitive
				  if(sLength != null){
					  int length = Integer.parseInt(sLength);
					  if(length > 0)imageExists = true;
				  }
			   }
			}catch(Exception e){
				// Any failure, such as a timeout, a bad URL or a bad header, is only logged. The
				// view still builds, with the empty page instead of the banner.
				AppUtils.getLogger().logError(e.getMessage(),true);
			}
			
			String browserHtml;
			// The HEAD probe only decides whether to embed the image; the browser fetches the same
			// URL again to show it.
			if(imageExists){
				  browserHtml = "<html><body style='overflow:hidden;margin:0;padding:0;'><img src=\"" + imgURL +
							"\" title=\"\" alt=\"\"></body></html>";
			}else{
				 browserHtml = "<html><body style='overflow:hidden;margin:0;padding:0;'></body></html>";
			}
			browser.setText(browserHtml);
			// suppress the browser's context menu
			browser.addListener(SWT.MenuDetect, new Listener(){
				  public void handleEvent(Event event){
					  // Clearing doit cancels the menu before it opens.
					  event.doit = false;
				  }
			});
			
			Composite companyInfo = toolkit.createComposite(companyInfoHolder, SWT.NONE, 1, 0, 0, 0, 2, true, false);
			
			toolkit.createLabel(companyInfo, String.format("%s:",Messages._LICENSED_TO)).
			setLayoutData(new GridData(SWT.RIGHT,SWT.NONE,true,false));
			
			Label licensee  = toolkit.createLabel(companyInfo, userLicence.getCustomerName());
			GUIUtils.setFontBold(licensee);
			licensee.setLayoutData(new GridData(SWT.RIGHT,SWT.NONE,true,false));
			licensee.setAlignment(SWT.RIGHT);
			
			// Gives two lines: the address, postal code and city, then the phone number on its own
			// line.
			String contactData = String.format("%s, %s %s\n%s",
					 userLicence.getCustomerAddress(),
					 userLicence.getCustomerPostalCode(),
					 userLicence.getCustomerCity(),
					 userLicence.getCustomerPhone()
				);
			Label contactLbl = toolkit.createLabel(companyInfo, contactData);
			contactLbl.setLayoutData(new GridData(SWT.RIGHT,SWT.NONE,true,false));
			contactLbl.setAlignment(SWT.RIGHT);
			
			// A label with empty text serves only as the holder for the logo image in the third
			// column.
			toolkit.createLabel(companyInfoHolder,"").setImage(ImagesProvider.getImage(EExpeditImage.LOGO_LICENSEE));
	}
	
	@Override
	protected void createOldVersionWarningLabel(Composite parent, boolean visible) {
		final FormToolkitHelper toolkit = getToolkitHelper();
		// Three columns hold the version text, the request to update and the link. Each later step
		// reads the composite back through the getter.
		setOldVersionWarningComposite(toolkit.createComposite(parent, SWT.NONE, 3, 10, 5, 5, 0, false, false));
		getOldVersionWarningComposite().setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,true,false));
		Label lblVersion = toolkit.createLabel(getOldVersionWarningComposite(),"Koristite verziju "  + AppUtils.getVersionAsString(true, false) + ". ");
		Label lblUpdate = toolkit.createLabel(getOldVersionWarningComposite(),"Molimo Vas uradite update programa, ");
		Hyperlink hypUpdate = toolkit.createHyperlink(getOldVersionWarningComposite(), "ovdje!", SWT.NONE);
		// SWT fonts are not freed automatically. One font is shared by three widgets and disposed
		// once, when the composite is disposed.
		final Font font = new Font(parent.getDisplay(),"Verdana",14,SWT.ITALIC);
		lblVersion.setFont(font);
		lblUpdate.setFont(font);
		hypUpdate.setFont(font);
		getOldVersionWarningComposite().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		lblUpdate.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		hypUpdate.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		// The warning is always built in full and is hidden only when visible is false.
		if(!visible) GUIUtils.setControlVisible(getOldVersionWarningComposite(), false);
		hypUpdate.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				
				// run the update command through the handler service
				final IHandlerService handlerService = getSite().getService(IHandlerService.class);
				try {
					handlerService.executeCommand(GUIUtils.UPDATE_COMMAND_ID, null);
				} catch (NotHandledException e1) {
					AppUtils.getLogger().logException(e1);
					MessageDialog.openError(null, Messages.Error_GeneralErrorTitle, String.format(Messages.Error_InternalErrorMessage,"LWBA01"));
				} catch (NotEnabledException e1) {
					AppUtils.getLogger().logException(e1);
					MessageDialog.openError(null, Messages.Error_GeneralErrorTitle, String.format(Messages.Error_InternalErrorMessage,"LWBA02"));
				} catch (NotDefinedException e1) {
					AppUtils.getLogger().logException(e1);
					MessageDialog.openError(null, Messages.Error_GeneralErrorTitle, String.format(Messages.Error_InternalErrorMessage,"LWBA03"));
				} catch (ExecutionException e1) {
					AppUtils.getLogger().logException(e1);
					MessageDialog.openError(null, Messages.Error_GeneralErrorTitle, String.format(Messages.Error_InternalErrorMessage,"LWBA04"));
				}
				
			}
		});
		
	}
}
