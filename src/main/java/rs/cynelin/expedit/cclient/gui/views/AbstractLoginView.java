/*
 * Builds a workbench view where the user picks a locally stored profile and logs in with it, or
 * registers a new profile with the server. createPartControl lays out the logo, a profile table
 * next to a login form, an optional old-version warning and a registration form whose controls are
 * kept in a map keyed by field. The table rows and m_sortedProfiles share one order, so a table
 * selection index is also an index into that list. A login checks the password, marks the session
 * as logged in and switches perspective later on the UI thread. A registration is read from the
 * map and validated, then sent by a background job whose answer is handled in a UI job; server
 * update messages wait in a queue until the view is active. Subclasses supply the country-specific
 * parts: the customer logo, VAT checks, input masks, where each field is placed and whether
 * passwords are used.
 */
package rs.cynelin.expedit.cclient.gui.views;

import e10.AbstractRecordType;
import e10.CenterMandat;
import e10.ServerMessage;
import e10.UserLicence;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.cclient.jobs.FetchServerUpdatesJob;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.CutoffTimeInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;
import rs.cynelin.expedit.common.gui.types.EFieldsNewProfile;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.ILoginView;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractBaseViewPart;
import rs.cynelin.expedit.common.gui.visual.widgets.AddressComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.ProxyStatusComposite;
import rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper.RadioGroupWrapper;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.ECutoffTimelapse;
import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.common.utils.CommonUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.Address;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EEnumLabel;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;
import rs.cynelin.expedit.nebula.widgets.formattedtext.FormattedText;
import rs.cynelin.expedit.nebula.widgets.formattedtext.ITextFormatter;

/**
 * Only the data-source error flag and the licence type decide how much of the view is built. Every
 * widget field below stays null when the view is created while a data-source error is flagged.
 */
public abstract class AbstractLoginView extends AbstractBaseViewPart implements ILoginView {
	
	/**
	 * Its title shows the selected profile's name, or the no-selection text, above the password
	 * field and the login button.
	 */
	private ScrolledForm m_loginForm;
	/**
	 * Stays null unless a subclass registers a composite through setOldVersionWarningComposite;
	 * the show and hide methods do nothing while it is null.
	 */
	private Composite m_oldVersionWarningComposite = null;
	/**
	 * Created only when a data-source error is flagged at part creation, and in that case it is
	 * the only widget built after the logo.
	 */
	private Label m_errorLabel;
	
	// profile selector components
	private Table m_profilesTable;
	/**
	 * Set from m_sortedProfiles at the table's selection index. It is not reset when the selection
	 * becomes empty; the login button is disabled instead, and it is the profile
	 * handleLoginAttempt checks and logs in with.
	 */
	private UserProfile m_selectedProfile = null;
	private Label m_pwdLabel;
	/**
	 * Limited to PASSWORD_MAX_LENGTH, and emptied on every profile selection and on every login
	 * attempt.
	 */
	private Text m_pwdText;
	private Button m_loginButton;

	private FormToolkitHelper m_toolkitHelper = null;
	/**
	 * Holds only non-invalidated profiles, sorted by name. Row i of m_profilesTable shows element
	 * i, and every selection lookup depends on that match.
	 */
	private final List<UserProfile> m_sortedProfiles = new ArrayList<UserProfile>();
	
	// new profile registration components
	private TabFolder m_newProfileTabFolder = null;
	/**
	 * Update messages queued by displayMessages and emptied by displayPendingMessages; only the
	 * string inside the inner pair is ever shown.
	 */
	private final List<Pair<ECommunicationActionCode, Pair<Integer, String>>> m_messagesToDisplay = new ArrayList<Pair<ECommunicationActionCode,Pair<Integer,String>>>();

	/**
	 * Caps the login password field and both registration password fields, and is the upper bound
	 * of the 4-to-16 length rule in getEmptyRequiredFieldsList.
	 */
	protected static final int PASSWORD_MAX_LENGTH = 16;
	/**
	 * Filled once per field by createNewProfileComposite. The control type depends on the field
	 * (Text, Combo, AddressComposite, RadioGroupWrapper or a check Button), and readers cast to
	 * that type without checking it.
	 */
	private final Map<EFieldsNewProfile, Control> m_registrationFieldsMap = new HashMap<EFieldsNewProfile, Control>();

	/**
	 * Both fonts are created in createProfilesTableComposite and disposed in dispose.
	 */
	private Font m_profileNameFont;
	private Font m_profileNoticeFont;
	/**
	 * A system color owned by the display, so dispose leaves it alone.
	 */
	private Color m_profileNoticeColor;

	/**
	 * Returns the view id: a DEMO licence, matched ignoring case here, gives "LoginView_DEMO". Any
	 * other licence gives the default country's abbreviation appended to "LoginView_", for example
	 * "LoginView_XX" for an abbreviation XX. handleLoginEvent uses this id to find the open login
	 * view.
	 */
	public static final String ID() {
		if (EUserLicenceType.DEMO.name().equalsIgnoreCase(SessionDataProvider.getInstance().getDataProvider().getUserLicence().getLicenceType())) {
			return "LoginView_DEMO";
		}
		
		final ECountryCode defaultCountryCode = AppConfiguration.getInstance().getDefaultCountryCode();
		
		return String.format("LoginView_%s", defaultCountryCode.getCountryCodeAbbrev());
	}

	/**
	 * Builds a page listener and hands the page registration and the demo greeting to
	 * Display.asyncExec, so that work runs later on the UI thread instead of inside the
	 * constructor.
	 */
	public AbstractLoginView() {
		final IPartListener partListener = new IPartListener() {
			
			@Override
			public void partOpened(IWorkbenchPart part) {
				
			}
			
			@Override
			public void partDeactivated(IWorkbenchPart part) {
				
			}
			
			@Override
			public void partClosed(IWorkbenchPart part) {
				
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
				
			}
			
			// The listener is added to the whole page, so activating any part, not only this view,
			// refreshes the table and shows queued messages.
			@Override
			public void partActivated(IWorkbenchPart part) {
				displayPendingMessages(false);
			}
		};
		
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				// Assumes an active workbench window and page exist by the time the queued
				// runnable runs.
				final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.addPartListener(partListener);
				
				final UserLicence userLicence = DataProvider.getInstance().getUserLicence();
				// Unlike ID(), this DEMO check is case-sensitive. The data-source flag is tested
				// first because the table that reloadProfilesTable needs is only built when no
				// error is flagged.
				if (!DataSourceManager.getDataSource().isDataSourceErrorOccured() && EUserLicenceType.DEMO.name().equals(userLicence.getLicenceType())) {
					reloadProfilesTable();
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), 
							Messages._DEMO_WELCOME_TITLE, Messages._DEMO_WELCOME_CONTENT);
				}
			}
		});
	}
	
	/**
	 * Kept in a field so the creation helpers and subclasses share the one toolkit made in
	 * createPartControl.
	 */
	private void setToolkitHelper(final FormToolkitHelper toolkit) {
		this.m_toolkitHelper = toolkit;
	}
	
	protected FormToolkitHelper getToolkitHelper() {
		return this.m_toolkitHelper;
	}
	
	/*
	 * Creates the controls of the login view.
	 */
	public void createPartControl(Composite parent) {
		// minimum window size depends on the configured GUI format
		final EGUIFormat guiFormat = AppConfiguration.getInstance().getGuiFormat();
		// The shell's minimum size comes from the configured GUI format.
		parent.getShell().setMinimumSize(guiFormat.getMinWidth(),guiFormat.getMinHeight());
		
		setToolkitHelper(new FormToolkitHelper(parent.getDisplay()));
		final Composite upperParent = getToolkitHelper().createComposite(parent, SWT.NONE, 1, 5, 5, 10, 10, true, true);
		
		final Composite logoComposite = this.getToolkitHelper().createComposite(upperParent, SWT.NONE, 2, 0, 0, 0, 0, true, false);
		this.getToolkitHelper().createLabel(logoComposite, "").setImage(ImagesProvider.getImage(EExpeditImage.LOGO_EXPEDIT_CLIENT));
		// When a data-source error is flagged, building stops after the error logo: no table,
		// login form or registration form exists. The later paths that touch those widgets
		// (setFocus, the constructor's runnable and displayPendingMessages) test the same flag
		// first.
		if (DataSourceManager.getDataSource().isDataSourceErrorOccured()) {
			this.m_errorLabel = this.getToolkitHelper().createLabel(logoComposite, "");
			this.m_errorLabel.setImage(ImagesProvider.getImage(EExpeditImage.LOGO_ERROR));
			return;
		}
		
		// A DEMO licence gets the toolkit's generic demo composite; any other licence lets the
		// subclass draw the customer logo.
		final UserLicence userLicence = SessionDataProvider.getInstance().getDataProvider().getUserLicence();
		if (EUserLicenceType.DEMO.name().equals(userLicence.getLicenceType())) {
			getToolkitHelper().createCustomerDemoLicenseComposite(logoComposite);
		} else {
			this.createCustomerLogoComposite(logoComposite, userLicence);
		}
		
		final Group profilesGroup = new Group(upperParent, SWT.SHADOW_ETCHED_IN);
		getToolkitHelper().setCustomFont(profilesGroup);
		profilesGroup.setLayout(new GridLayout(2,false));
		profilesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		profilesGroup.setBackground(upperParent.getBackground());
		profilesGroup.setText(Messages.ProfilesView_2);
		
		this.createProfilesTableComposite(profilesGroup);

		this.createSelectedProfileComposite(profilesGroup);
		
		// Passes visible=false; the default hook creates nothing, so a warning appears only if a
		// subclass overrides it.
		this.createOldVersionWarningLabel(upperParent, false);
		
		final Group newProfileGroup = new Group(upperParent, SWT.NONE);
		getToolkitHelper().setCustomFont(newProfileGroup);
		newProfileGroup.setLayout(new GridLayout(1,true));
		newProfileGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		newProfileGroup.setBackground(upperParent.getBackground());
		newProfileGroup.setText(Messages.ProfilesView_3);
		
		this.createNewProfileComposite(newProfileGroup);

		// Packing after all groups exist sizes the whole view to its final content at once.
		upperParent.pack(true);
	}
	
	protected abstract void createCustomerLogoComposite(final Composite logoComposite, final UserLicence userLicence) ;
	
	@Override
	public List<EStatusBarField> setStatusBarFields() {
		return new ArrayList<EStatusBarField>();
	}
	
	@Override
	public void dispose() {
		if (m_profileNameFont != null) {
			m_profileNameFont.dispose();
		}
		if (m_profileNoticeFont != null) {
			m_profileNoticeFont.dispose();
		}
		super.dispose();
	}
	
	@Override
	/*
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// With a data-source error the table normally does not exist, because createPartControl
		// returned early, so focus goes to the composite holding the error logo.
		if (DataSourceManager.getDataSource().isDataSourceErrorOccured()) {
			if (this.m_profilesTable != null) {
				this.m_profilesTable.setFocus();
			} else if (this.m_errorLabel != null ) {
				this.m_errorLabel.getParent().setFocus();
			}
			return;
		}
		// During shutdown neither focus nor the status line message is touched.
		if (!SessionDataProvider.isShutdownInProgress()) {
			m_profilesTable.setFocus();
			
			IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
			statusLineManager.setMessage(this.getTitle());
		}
	}
	
	@Override
	public void reloadProfilesTable () {
		m_profilesTable.setRedraw(false);
		m_sortedProfiles.clear();
		List<UserProfile> userProfiles = SessionDataProvider.getInstance().getDataProvider().getUserProfiles();
		for (UserProfile userProfile : userProfiles) {
			// Invalidated profiles never reach the list, so they can never be selected or logged
			// into.
			if (userProfile.getInvalidated()) {
				continue;
			}
			this.m_sortedProfiles.add(userProfile);
		}
	
		Collections.sort(this.m_sortedProfiles, new Comparator<UserProfile>() {
			@Override
			public int compare(UserProfile profile1, UserProfile profile2) {
				return profile1.getName().toLowerCase().compareTo(profile2.getName().toLowerCase());
			}
		});
		
		// clearAll only blanks the row contents; disposing each item is what removes the rows
		// before new ones are added.
		this.m_profilesTable.clearAll();
		for (final TableItem item : m_profilesTable.getItems()) {
			item.dispose();
		}
		
		for (final UserProfile profile : this.m_sortedProfiles) {
			final TableItem item = new TableItem (m_profilesTable, SWT.NONE);
			item.setFont(0, m_profileNameFont);
			// Taken from the hook once per row because a blocked or unconfirmed profile switches
			// it off for that row only.
			boolean showCutoffTime = showCutoffTime();
			// Column 3 starts with the dark red notice color; three of the cutoff cases below
			// replace it, and ELAPSED keeps it.
			item.setForeground(3, this.m_profileNoticeColor);
			// Only for Slovakia, the trimmed PIB follows the name when it is not blank; name
			// "Acme" with PIB " 123 " shows "Acme (123)".
			if (ECountryCode.SLOVAKIA.equals(AppConfiguration.getInstance().getDefaultCountryCode())) {
				final String pib = profile.getPIB();
				if (pib == null || pib.trim().length()==0) {
					item.setText(0, profile.getName());
				} else {
					item.setText(0, String.format("%s (%s)",profile.getName(),pib.trim()));
				}
			} else {
				item.setText(0, profile.getName());
			}

			final int cargoNetID = profile.getCargoNetID();
			final String cargoNetIdStr;
		    // Positive ids are zero-padded to seven digits, so 4521 shows as "0004521"; zero or
		    // negative ids show "-".
		    if (cargoNetID>0) {
		    	cargoNetIdStr = String.format("%07d",cargoNetID);
		    } else {
		    	cargoNetIdStr = "-";
		    }
			item.setText(1, cargoNetIdStr);
			item.setText(2, EUserProfileType.getValueOfSafely(profile.getUserGroupName()).getLabelText());
			// When a profile is both blocked and unconfirmed, the unconfirmed text wins because it
			// is written second.
			if (profile.getBlocked()) {
				item.setText(3, Messages.ProfilesView_4);
				showCutoffTime = false;
			}
			if (!profile.getConfirmed()) {
				item.setText(3, Messages.ProfilesView_8);
				showCutoffTime = false;
			}

			// ELAPSED and LEFT_120_MINS copy the normal background of column 1. LEFT_30_MINS shows
			// white on red and LEFT_60_MINS dark red on yellow; any other status keeps the notice
			// foreground.
			if (showCutoffTime) {
				final Pair<ECutoffTimelapse, String> status = CutoffTimeInfoStatusLineContributionItem.GET_CUTOFF_STATUS(profile);
				item.setText(3, status.getValue());
				switch (status.getKey()) {
				case ELAPSED:
					item.setBackground(3, item.getBackground(1));
					break;
				case LEFT_30_MINS:
					item.setForeground(3, Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
					item.setBackground(3, Display.getDefault().getSystemColor(SWT.COLOR_RED));
					break;
				case LEFT_60_MINS:
					item.setForeground(3, Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
					item.setBackground(3, Display.getDefault().getSystemColor(SWT.COLOR_YELLOW));
					break;
				case LEFT_120_MINS:
					item.setForeground(3, Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN));
					item.setBackground(3, item.getBackground(1));
					break;
				}
			} else {
				// The notice font is used only for rows that show a notice instead of a cutoff
				// time.
				item.setFont(3, this.m_profileNoticeFont);
			}
		}
		m_profilesTable.setRedraw(true);
	}
	
	/**
	 * The base view never shows cutoff times; a subclass returns true to turn them on.
	 */
	protected boolean showCutoffTime() {
		return false;
	}

	/**
	 * The default creates no warning composite.
	 */
	protected void createOldVersionWarningLabel(Composite parent, boolean visible) {
	
	}
	
	@Override
	public void showOldVersionWarningLabel() {
		if (this.getOldVersionWarningComposite() == null) {
			return;
		}
		
		GUIUtils.setControlVisible(this.getOldVersionWarningComposite(), true);
		// The relayout is queued on the UI thread so the parent recomputes its layout after the
		// visibility change.
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				getOldVersionWarningComposite().getParent().layout();
			}
		});
	}
	
	@Override
	public void hideOldVersionWarningLabel() {
		if (this.getOldVersionWarningComposite() == null) {
			return;
		}
		
		GUIUtils.setControlVisible(this.getOldVersionWarningComposite(), false);
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				getOldVersionWarningComposite().getParent().layout();
			}
		});
	}
	

	/**
	 * Must return at least four widths, because createProfilesTableComposite reads indices 0 to 3.
	 */
	protected int[] getProfilesTableColumnWidths() {
		final int[] colWidths = {280,70,120,150}; 
		return colWidths;
	}
	
	private void createProfilesTableComposite(final Composite parent) {
		final Composite holderComposite = this.getToolkitHelper().createComposite(parent, SWT.NONE, 1, 5, 2, 10, 0, false, false);
		holderComposite.setLayoutData(new GridData(SWT.RIGHT,SWT.TOP,false,false));
		
		// The fonts and color must exist before the reloadProfilesTable call below, which applies
		// them to each row.
		m_profileNameFont = new Font(parent.getDisplay(),"Verdana", 9, SWT.BOLD);
		m_profileNoticeFont = new Font(parent.getDisplay(),"Times", 9, SWT.NONE);
		m_profileNoticeColor = parent.getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
		
		final String[] columnTitles = { Messages.ProfilesView_6,
				Messages.LoginView_11,Messages.ProfilesView_1,Messages._NOTICE };
		
		this.m_profilesTable = new Table(holderComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		final GridData layoutData = new GridData();
		// A fixed 88-pixel height hint for the table.
		layoutData.heightHint = 88;
		this.m_profilesTable.setLayoutData(layoutData);
		this.m_profilesTable.setHeaderVisible(true);
		this.m_profilesTable.setLinesVisible(false);
		
		// The four column titles fix the four column indices that reloadProfilesTable writes into
		// (name, id, type, notice).
		for (int i = 0; i < columnTitles.length; i++) {
			TableColumn column = new TableColumn(m_profilesTable, SWT.NONE);
			column.setText(columnTitles[i]);
		}
		
		this.reloadProfilesTable();
		
		final int[] colWidths = this.getProfilesTableColumnWidths();
		for (int i = 0; i < 4; i++) {
			this.m_profilesTable.getColumn(i).setWidth(colWidths[i]);
		}
		
		m_profilesTable.setSize(621, 100);
        
		m_profilesTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				handleProfileSelected();
			}			
		});
		
		m_profilesTable.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(final KeyEvent e) {
				// Enter in the table moves focus to the password field when passwords are enabled,
				// otherwise to the login button if it is enabled; it never logs in directly.
				if (e.character == '\r') {
					if (isPasswordProtectionEnabled()) {
						m_pwdText.setFocus();
					} else if (m_loginButton.getEnabled()) {
						m_loginButton.setFocus();
					}
				}
			}
			
			@Override
			public void keyPressed(final KeyEvent e) {}
		});
	}
	
	/**
	 * Matches by UID rather than by object, so a profile remembered before a reload still finds
	 * its row in the rebuilt list.
	 */
	protected void selectProfile(final UserProfile profile) {		
		 for (int i = 0; i < this.m_sortedProfiles.size(); i++) {
			 if (this.m_sortedProfiles.get(i).getUID() == profile.getUID()) {
				 this.m_profilesTable.setSelection(i);
				 handleProfileSelected();
				 return;
			 }
		 }
		 // the profile is gone (removed as unknown to the server): nothing is selected
		 handleProfileSelected();
	}
	
	/**
	 * Sets the login form to match the table selection. An invalidated, unconfirmed or blocked
	 * profile disables everything and shows the reason on the button; if both apply, the blocked
	 * text is written last and wins. A password-protected profile enables the password controls.
	 * Otherwise only the button can be enabled. In every branch the button needs login to be
	 * allowed and no data-source error flagged.
	 */
	protected void handleProfileSelected() {
		m_loginForm.setRedraw(false);
		final int index = m_profilesTable.getSelectionIndex();
		if (index>-1) {
			this.m_selectedProfile = this.m_sortedProfiles.get(index);
			this.m_loginForm.setText(this.m_selectedProfile.getName());
			this.m_pwdText.setText("");
			// Set before the state checks below, which may disable it again.
			this.m_loginButton.setEnabled(SessionDataProvider.getInstance().isLoginAllowed() && !DataSourceManager.getDataSource().isDataSourceErrorOccured());
			if (this.m_selectedProfile.getInvalidated() || !this.m_selectedProfile.getConfirmed() || this.m_selectedProfile.getBlocked()) {
				this.m_pwdLabel.setEnabled(false);
				this.m_pwdText.setEnabled(false);
				this.m_loginButton.setEnabled(false);
				if (!this.m_selectedProfile.getConfirmed()) {
					this.m_loginButton.setText(Messages.ProfilesView_8);			
				}
				if (this.m_selectedProfile.getBlocked()) {
					this.m_loginButton.setText(Messages.ProfilesView_4);
				}
			} else if (this.m_selectedProfile.getPasswordProtected()) {
				this.m_pwdLabel.setEnabled(true);
				this.m_pwdText.setEnabled(true);
				this.m_loginButton.setEnabled(SessionDataProvider.getInstance().isLoginAllowed() && !DataSourceManager.getDataSource().isDataSourceErrorOccured());
				this.m_loginButton.setText(Messages.ProfilesView_14);
			} else {
				this.m_pwdLabel.setEnabled(false);
				this.m_pwdText.setEnabled(false);
				this.m_loginButton.setText(Messages.ProfilesView_14);
			}
			// Packed after its text changes so the button fits the new label.
			this.m_loginButton.pack();
		} else {
			// With no selection, the form shows the no-profile title and every login control is
			// disabled.
			this.m_loginForm.setText(Messages.ProfilesView_10);
			this.m_pwdLabel.setEnabled(false);
			this.m_pwdText.setEnabled(false);
			this.m_loginButton.setEnabled(false);
			this.m_loginButton.setText(Messages.ProfilesView_14);
			this.m_loginButton.pack();
		}
		
		this.m_loginForm.setRedraw(true);
	}
	
	/**
	 * The form body is a two-column grid: password label and field, then an empty label and the
	 * login button, then an empty label and the forgot-password link. The empty labels keep the
	 * button and link in the second column.
	 */
	private void createSelectedProfileComposite(final Composite parent) {
		final Composite holderComposite = getToolkitHelper().createComposite(parent, SWT.NONE, 1, 5, 2, 10, 7, true, false);
		this.m_loginForm = getToolkitHelper().createScrolledFormWithFont(holderComposite);
		this.m_loginForm.setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,true));
		m_loginForm.getBody().setLayout(new GridLayout(2,false));
		m_loginForm.getBody().setLayoutData(new GridData(SWT.FILL,SWT.TOP,true,true));
		this.m_loginForm.setText(Messages.ProfilesView_10);
		
		this.m_pwdLabel = this.getToolkitHelper().createLabel(this.m_loginForm.getBody(), Messages.ProfilesView_11);		
		this.m_pwdText = getToolkitHelper().createText(this.m_loginForm.getBody(), SWT.BORDER | SWT.PASSWORD, false);
		this.m_pwdText.setTextLimit(PASSWORD_MAX_LENGTH);
		GridData layoutData = new GridData();
		layoutData.widthHint = 140;
		this.m_pwdText.setLayoutData(layoutData);
		
		this.getToolkitHelper().createLabel(this.m_loginForm.getBody(), "");
		
		this.m_loginButton = this.getToolkitHelper().createButton(this.m_loginForm.getBody(), "", SWT.PUSH);
		this.m_loginButton.setImage(ImagesProvider.getImage(EExpeditImage.ICON_LOGIN_16));
		this.m_loginButton.setText(Messages.ProfilesView_14);
		
		getToolkitHelper().createLabel(this.m_loginForm.getBody(), "");
		final Hyperlink forgotPassword = getToolkitHelper().createHyperlink(this.m_loginForm.getBody(), Messages.LoginView_14,SWT.NONE);
		forgotPassword.setLayoutData(new GridData());
		
		// Enter in the password field logs in only while the button is enabled, so the keyboard
		// cannot get past a disabled state.
		m_pwdText.addKeyListener(new KeyAdapter() {
			public void keyPressed(final KeyEvent e) {
				if ((e.keyCode==SWT.CR ||e.keyCode==SWT.KEYPAD_CR) && m_loginButton.getEnabled()) {
					handleLoginAttempt();
				}
			}			
		});
		
		m_loginButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleLoginAttempt();
			}
		});
		
		forgotPassword.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(final HyperlinkEvent e) {				
				// The forgot-password link only shows a message with the licence's customer phone
				// number.
				final String customerPhoneNumber= DataProvider.getInstance().getUserLicence().getCustomerPhone();
				MessageDialog.openInformation(Display.getDefault().getActiveShell(),
						AppUtils.APPLICATION_TITLE,String.format(Messages.LoginView_15, customerPhoneNumber));
			}
		});
		
		// Every login control starts disabled until handleProfileSelected sees a selection.
		m_pwdLabel.setEnabled(false);
		m_pwdText.setEnabled(false);
		m_loginButton.setEnabled(false);
		
		// Without password protection the password label, field and forgot-password link are
		// hidden for good; the button is then the only login control.
		if (!this.isPasswordProtectionEnabled()) {
			GUIUtils.setControlVisible(this.m_pwdLabel, false);
			GUIUtils.setControlVisible(this.m_pwdText, false);
			GUIUtils.setControlVisible(forgotPassword, false);
		}
		
		this.m_loginForm.pack();
	}

	/**
	 * Called by getEmptyRequiredFieldsList only when the PIB field itself is marked required.
	 */
	protected abstract boolean checkVAT(final String pib, final boolean requiredFldsCheck);
	
	protected abstract boolean checkBankAccount(final String bankAccNr, final boolean requiredFldsCheck);
	
	protected abstract boolean isPasswordProtectionEnabled();
	
	/**
	 * May return null, in which case no FormattedText mask is attached to the field.
	 */
	protected abstract ITextFormatter getTextFieldMaskFormatter(final EFieldsNewProfile fld);
	
	/**
	 * The typed password is read and the field emptied before the check, so it never stays in the
	 * field after a failed attempt. When authentication is required, a mismatch shows an error and
	 * changes nothing else; a match, or no authentication, goes on to handleLoginEvent.
	 */
	private void handleLoginAttempt() {
		final String passwordString = m_pwdText.getText();
		m_pwdText.setText("");
		
		if (this.isUserAuthRequired()) {
			final boolean passwordMatch = CipherUtils.passwordMatch(passwordString, this.m_selectedProfile.getPassword());
    		
    		if (!passwordMatch) {
    			GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR,Messages.ProfilesView_19, Messages.ProfilesView_20);
    			return;
    	 	}
    		handleLoginEvent();
    		
		} else {
			handleLoginEvent();
		}
	}
	
	/**
	 * Authentication is skipped only when the configuration reports sudo-naive mode; subclasses
	 * may override this.
	 */
	protected boolean isUserAuthRequired() {
		return !AppConfiguration.getInstance().isSudoNaive();
	}
	
	/**
	 * Marks the session as logged in with the selected profile right away. The queued runnable
	 * then clears the registration form of the view registered under ID(), shows the initial user
	 * perspective and notifies PartManager. A WorkbenchException is only logged, and the session
	 * stays logged in.
	 */
	private void handleLoginEvent() {
		final SessionDataProvider sessionProvider = SessionDataProvider.getInstance();
    	sessionProvider.setLoggedIn(true,this.m_selectedProfile);
    	Display.getDefault().asyncExec(new Runnable() {
			public void run() {					    	
		    	try {
		    		final IWorkbenchPart loginPart = PartManager.getInstance().getWorkbenchPart(ID());
		    		if (loginPart instanceof AbstractLoginView) {
		    			((AbstractLoginView)loginPart).clearNewProfileForm();
		    		}
	    			WorkbenchUtils.showPerspective(GUIUtils.INITIAL_USER_PERSPECTIVE_ID);
					PartManager.getInstance().handleSessionChanged();
				} catch (WorkbenchException e) {
					AppUtils.getLogger().logException(e);
				} 
			}
		});
	}
	
	/**
	 * Decides which tab composite of the folder each registration field is created in.
	 */
	protected abstract Composite getRegistrationFormComposite(TabFolder newProfileTabFolder, final EFieldsNewProfile fld);
	
	/**
	 * Builds the registration tabs, one label and control per field, then a second column with the
	 * offline checkbox, the proxy group and the send, refresh and import buttons. All listeners
	 * share the ProxySettings instance and the controls created here.
	 */
	private void createNewProfileComposite(final Composite parent) {
		final Composite upperComposite = getToolkitHelper().createComposite(parent, SWT.NONE, 1, 2, 2, 0, 3, true, true);
		getToolkitHelper().createLabel(upperComposite, Messages.ProfilesView_29);				
		
		final Composite holderComposite = getToolkitHelper().createComposite(upperComposite, SWT.NONE, 2, 0, 0, 15, 0, true, true);
		final GridLayout holderLayout = (GridLayout)holderComposite.getLayout();
		holderLayout.makeColumnsEqualWidth = true;
		
		final Composite newProfilePanel = getToolkitHelper().createComposite(holderComposite,SWT.NONE,1,0,0,0,10,true,true);
		
		final Composite innerNewProfilePanel = getToolkitHelper().createComposite(newProfilePanel,SWT.BORDER,1,0,0,0,0,true,true);
		
		this.m_newProfileTabFolder = getToolkitHelper().createTabFolder(innerNewProfilePanel);
		
		Control ctl = null;
		Label lbl = null;
		
		ITextFormatter textFormatter = null;
		
		final UserLicence licence = DataProvider.getInstance().getUserLicence();

		final Boolean useShippingMandats = licence.getUseShippingMandats();
		final Boolean useCenterMandats = licence.getUseCenterMandats();
		
		// Every constant of EFieldsNewProfile needs a case below; the default branch throws
		// IllegalStateException. Each control is stored in the map even when hidden, so readers
		// never find a missing key.
		for (final EFieldsNewProfile fld : EFieldsNewProfile.values()) {
			final Composite parentComposite = this.getRegistrationFormComposite(this.m_newProfileTabFolder,fld);
			if (EFieldsNewProfile.ADDRESS.equals(fld)) {
				lbl = getToolkitHelper().createLabel(parentComposite, fld.getLabelText(), true, 5);
			} else {
				lbl = getToolkitHelper().createLabel(parentComposite, fld.getLabelText());
			}
			// Only PIB, CLID1, CLID2 and BANK_ACCOUNT_NR use the formatter.
			textFormatter = this.getTextFieldMaskFormatter(fld);
			switch (fld) {
				case NAME:
				case CONTACT_PERSON:
				case EMAIL:
				case EMAIL2:
					ctl = getToolkitHelper().createText(parentComposite, true);	
					break;
					
				// A fixed list of company types is offered, and the last entry is preselected.
				case TYPE:
					ctl = getToolkitHelper().createCombo(parentComposite,true,true); 
					((Combo)ctl).setItems(new String[]{"d.n.o","d.o.o","d.d/a.d","k.d","s.z.r","s.u.r","ostalo"});
					((Combo)ctl).setText("ostalo");
					break;
					
				case PIB:
					ctl = getToolkitHelper().createText(parentComposite, SWT.BORDER, 2);
					if (textFormatter != null) {
						new FormattedText((Text)ctl).setFormatter(textFormatter);
					}
					break;
					
				case CLID1:
				case CLID2:
					ctl = getToolkitHelper().createText(parentComposite, true);
					if (textFormatter != null) {
						new FormattedText((Text)ctl).setFormatter(textFormatter);
					}
					break;
					
				case ADDRESS: {
					// The address composite gets a separate house-number input only when the
					// default country is Bosnia.
					final boolean separateHouseNumber = AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.BOSNIA;
					ctl = new AddressComposite(parentComposite, SWT.NONE, null, true, false, fld.isRequired(),separateHouseNumber); 
			    	break;
				}
				case BANK_ACCOUNT_NR: {
					if (fld.isVisible()) {
						ctl = getToolkitHelper().createText(parentComposite, SWT.BORDER, 2);
					} else {
						ctl = getToolkitHelper().createText(parentComposite, SWT.BORDER, true);
					}
					if (textFormatter != null) {
						new FormattedText((Text)ctl).setFormatter(textFormatter);
					}
					break;
				}

				case PHONE:
				case MOBILE_PHONE:
				case FAX: 
					if (fld.isVisible()) {
						ctl = getToolkitHelper().createText(parentComposite, SWT.BORDER, 2);
					} else {
						ctl = getToolkitHelper().createText(parentComposite, SWT.BORDER, true);
					}
					 break; 
				case PASSWORD1:
				case PASSWORD2:
					// This limit is overwritten further down for visible fields, where each Text
					// gets its field's own maximum length.
					ctl = getToolkitHelper().createText(parentComposite, SWT.BORDER | SWT.PASSWORD, true);
				    ((Text)ctl).setTextLimit(PASSWORD_MAX_LENGTH);
					break;
					
				// Each centre mandate becomes a three-digit code, followed by " - " and the
				// description when there is one: code 7 with description "North" gives "007 -
				// North", and code 12 with none gives "012". The last mandate flagged default is
				// preselected, or the first if none is flagged. Items keep the licence array
				// order, which getNewProfileChecked relies on when it maps the selection index
				// back to that array.
				case MANDAT_CENTER: {
					String defaultMandatStr = null;
					final List<String> mandatStringList = new ArrayList<String>();
					String desc;
					for (final CenterMandat mandat : licence.getCenterMandatArray()) {
						final String mandatStr;
						desc = mandat.getMandatDescription();
						if (desc == null || desc.trim().length()==0) {
							mandatStr = String.format("%03d", mandat.getMandatCode()); 
						} else {
						    mandatStr = String.format("%03d - %s", mandat.getMandatCode(), desc);
						}
						mandatStringList.add(mandatStr);
						if (mandat.getDefault()) {
							defaultMandatStr = mandatStr;
						}
					}		
					if (defaultMandatStr==null) {
						defaultMandatStr = mandatStringList.get(0);
					}
					
					ctl = getToolkitHelper().createCombo(parentComposite,true,true); 
					((Combo)ctl).setItems(mandatStringList.toArray(new String[mandatStringList.size()]));
					((Combo)ctl).setText(defaultMandatStr);
					
					// Shown only when the licence uses centre mandates. The visibility step after
					// the switch can hide the field further but never shows it again.
					GUIUtils.setControlVisible(lbl, useCenterMandats);
					GUIUtils.setControlVisible(ctl, useCenterMandats);
					break;
				}
				case MANDAT_BILLING:
					// The two shipping options are offered as radio buttons, with NATIONAL
					// preselected.
					ctl = new RadioGroupWrapper(parentComposite, null, 
						new EEnumLabel[] {EMandatsShipping.NATIONAL,EMandatsShipping.NATIONAL_INTERNATIONAL}, 
						EMandatsShipping.NATIONAL);
					
					GUIUtils.setControlVisible(lbl, useShippingMandats);
					GUIUtils.setControlVisible(ctl, useShippingMandats);
					break;
					
				case ACCEPT_BUSINESS_CONTRACT:
					// The check button carries the field text itself, so the separate label is
					// blanked.
					lbl.setText("");
					ctl = getToolkitHelper().createButton(parentComposite, fld.getLabelText(), SWT.CHECK);
					// When visible, the text is bolded and a conditions hyperlink is placed under
					// it. An empty label fills the first grid column, and a 17-pixel indent lines
					// the link up with the checkbox text.
					if (fld.isVisible()) {
						GUIUtils.setFontBold(ctl);	
						getToolkitHelper().createLabel(parentComposite, "");
						final Hyperlink accept = getToolkitHelper().createHyperlink(parentComposite, "Uslovi poslovanja", SWT.NONE);
						accept.setLayoutData(new GridData());
						((GridData)accept.getLayoutData()).horizontalIndent = 17;
						accept.addHyperlinkListener(new HyperlinkAdapter() {
							public void linkActivated(final HyperlinkEvent e) {
								try {
									// The link opens the system browser only if the desktop
									// supports browsing; otherwise nothing happens. The protocol
									// comes from NetworkUtils, and both catch blocks only log.
									final Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null; 
									if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
										try {
											final String protocol = NetworkUtils.getHttpProtocol();
											desktop.browse(
												new URL(protocol + "://www.courier-terms.example/bs/opsti-uslovi-poslovanja/").toURI()
											);
										} catch (Exception ex) {
											AppUtils.getLogger().logException(ex);
										}
									}
								} catch (Exception ex) {
									AppUtils.getLogger().logException(ex);
								}
							}
						});
					}					
					break;
				default:
					throw new IllegalStateException("Component not initialized: "+fld.name());
			}
			
			// A visible required field gets a bold label, and a visible Text control gets the
			// field's maximum length, replacing any earlier limit such as PASSWORD_MAX_LENGTH. An
			// invisible field has both its label and control hidden.
			if (fld.isVisible()) {
				if (fld.isRequired()) {
					GUIUtils.setFontBold(lbl);
				}
				if (ctl instanceof Text) {
					((Text)ctl).setTextLimit(fld.getMaxLenth());
				}
			} else {
				GUIUtils.setControlVisible(lbl, false);
				GUIUtils.setControlVisible(ctl, false);
			}
			
			this.getRegistrationFieldsMap().put(fld, ctl);
		}
		
		// advanced options
		final ProxySettings proxySettings = ProxySettings.getInstance();
 				
		// The options column sits in the second, equal-width column of the holder, next to the
		// registration tabs.
		final Composite optionsComposite = getToolkitHelper().createComposite(holderComposite, SWT.NONE,1,0,0,0,10,true,true);
		
		final Composite btnComposite = getToolkitHelper().createComposite(optionsComposite,SWT.NONE,3,0,0,10,2,true,true);

		final Button noConnectionCB = getToolkitHelper().createButton(optionsComposite, Messages.ProfilesView_32, SWT.CHECK);
		// A ticked checkbox means no internet connection, so it starts as the inverse of the
		// stored flag.
		noConnectionCB.setSelection(!proxySettings.hasInternetConnection());
		
		final Composite proxyComposite = getToolkitHelper().createGroupWrappedComposite(optionsComposite, Messages.ProfilesView_33, 2, 5, 5, 8, 8, true, false);
		getToolkitHelper().createLabel(proxyComposite, "");
		// The status shows active only when there is a connection and a proxy is enabled.
		final ProxyStatusComposite proxyStatusComposite = new ProxyStatusComposite(proxyComposite,proxySettings.hasInternetConnection() && proxySettings.isProxyEnabled());
		
		getToolkitHelper().createLabel(proxyComposite, Messages.ProfilesView_34);
		final Text proxyHost = getToolkitHelper().createText(proxyComposite,true);
		getToolkitHelper().createLabel(proxyComposite, Messages.ProfilesView_35);
		final Text proxyPort = getToolkitHelper().createText(proxyComposite,2);
		// A port has at most five digits.
		proxyPort.setTextLimit(5);
		
		getToolkitHelper().createLabel(proxyComposite, Messages.LoginView_9);			
		final Text proxyUsername = getToolkitHelper().createText(proxyComposite,true);
		
		getToolkitHelper().createLabel(proxyComposite, Messages.LoginView_10);
		final Text proxyPassword = getToolkitHelper().createText(proxyComposite, SWT.BORDER | SWT.PASSWORD, true);
		
		getToolkitHelper().createLabel(proxyComposite, "");
		final Composite innerProxyButtonsComposite = getToolkitHelper().createComposite(proxyComposite,SWT.NONE,2,5,5,8,8,true,false);
		
		final Button saveProxyBtn = getToolkitHelper().createButton(innerProxyButtonsComposite, Messages._C_SAVE, SWT.PUSH);
		saveProxyBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_CHECKED_16));		
		
		final Button deleteProxyBtn = getToolkitHelper().createButton(innerProxyButtonsComposite, Messages._C_DELETE, SWT.PUSH);
		deleteProxyBtn.setImage(ImagesProvider.getImage(EExpeditImage.ICON_ERROR_16));

		// The proxy fields are filled from the current settings; the same refill runs after a
		// delete.
		proxyHost.setText(proxySettings.getProxyHost());
		proxyPort.setText(Integer.toString(proxySettings.getProxyPort()));
		proxyUsername.setText(proxySettings.getProxyUsername());
		proxyPassword.setText(proxySettings.getProxyPassword());
					
		final Button sendButton = getToolkitHelper().createButton(btnComposite, Messages.ProfilesView_36, SWT.PUSH);
		sendButton.setImage(ImagesProvider.getImage(EExpeditImage.ICON_SEND_PROFILE_REQUEST_32));
		
		final Button refreshButton = getToolkitHelper().createButton(btnComposite, Messages.ProfilesView_40, SWT.PUSH);
		refreshButton.setImage(ImagesProvider.getImage(EExpeditImage.ICON_REFRESH_32));

		final Button importProfileButton = getToolkitHelper().createButton(btnComposite,Messages.LoginView_8, SWT.PUSH);
		importProfileButton.setImage(ImagesProvider.getImage(EExpeditImage.ICON_IMPORT_32));

		// Applies the offline state once at build time; the checkbox listener below repeats the
		// same steps on each toggle. In offline mode the proxy group is disabled, the send and
		// refresh buttons get their offline labels, and both composites are laid out again.
		if (noConnectionCB.getSelection()) {
			proxyStatusComposite.setActive(false);
			GUIUtils.setEnabledRecursive(proxyComposite, false);
			
			sendButton.setText(Messages.ProfilesView_39);
			sendButton.pack();
			
			refreshButton.setText(Messages.ProfilesView_41);
			refreshButton.pack();
			
			btnComposite.layout(true);
			optionsComposite.layout(true);
		}
		
		noConnectionCB.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final boolean hasInternetConnection = !noConnectionCB.getSelection();
				// The connection flag goes straight into the shared ProxySettings, and the
				// response handling in handleNewProfileRequest reads it later.
				proxySettings.setHasInternetConnection(hasInternetConnection);
				if (!hasInternetConnection) {
					proxyStatusComposite.setActive(false);
				} else {
					proxyStatusComposite.setActive(proxySettings.isProxyEnabled());
				}
				GUIUtils.setEnabledRecursive(proxyComposite, hasInternetConnection);
				
				sendButton.setText(hasInternetConnection? Messages.ProfilesView_36: Messages.ProfilesView_39);
				sendButton.pack();
				
				refreshButton.setText(hasInternetConnection? Messages.ProfilesView_40 : Messages.ProfilesView_41);
				refreshButton.pack();
				
				btnComposite.layout(true);
				optionsComposite.layout(true);
			}
		});

		saveProxyBtn.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				// The raw strings, port included, go to setProxy. They are saved to the system
				// variables only when the result is an enabled proxy; otherwise a warning is shown
				// and nothing is saved.
				proxySettings.setProxy(proxyHost.getText(), proxyPort.getText(), proxyUsername.getText(), proxyPassword.getText());
				if (proxySettings.isProxyEnabled()) {
					final Map<SYSVARS, String> proxyVars = proxySettings.getProxySettings();
					DBHandlerSysVars.saveVars(proxyVars);
					MessageDialog.openInformation(Display.getDefault().getActiveShell(),
							AppUtils.APPLICATION_TITLE, Messages.PROXY_SAVED);
				} else {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(),
							Messages.Error_GeneralErrorTitle, Messages.INVALID_PROXY);
				}
				proxyStatusComposite.setActive(proxySettings.isProxyEnabled());

			}
		});
		
		deleteProxyBtn.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				// Clears the proxy, saves the resulting variables and refills the fields from the
				// cleared settings so the form matches what was stored.
				proxySettings.unsetProxy();
				
				proxyStatusComposite.setActive(false);
				final Map<SYSVARS, String> proxyVars = proxySettings.getProxySettings();
				DBHandlerSysVars.saveVars(proxyVars);
				
				proxyHost.setText(proxySettings.getProxyHost());
				proxyPort.setText(Integer.toString(proxySettings.getProxyPort()));
				proxyUsername.setText(proxySettings.getProxyUsername());
				proxyPassword.setText(proxySettings.getProxyPassword());
			}
		});

		sendButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// A null result means validation failed and the warning has already been shown.
				final UserProfile profile = getNewProfileChecked();
				if (profile == null) {
					return;
				}
				handleNewProfileRequest(profile);
			}
		});
		
		refreshButton.addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent e) {
				// The button stays disabled for 5000 ms and is then enabled again by a UI job,
				// whether or not the fetch has finished. The fetch job uses the session's
				// scheduling rule, so it never runs at the same time as another job holding that
				// rule.
				refreshButton.setEnabled(false);
				final FetchServerUpdatesJob job = new FetchServerUpdatesJob(Messages.LoginView_0, true, false);
				job.setUser(false);
				job.setSystem(false);
				job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
				job.setPriority(Job.LONG);
				job.schedule();
				
				final UIJob uiJob = new UIJob(""){
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						refreshButton.setEnabled(true);
						return Status.OK_STATUS;
					}
				};
				uiJob.setUser(false);
				uiJob.setSystem(false);
				uiJob.schedule(5000);
			}
		});

		importProfileButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				// Imports a profile from a chosen *.exp file: the text is read as CP1252, trimmed,
				// decrypted and parsed. An unreadable file gives a warning; a null parse, a postal
				// code and city that PostalCode cannot find, or any exception gives an error. A
				// valid profile is reset to a new, unconfirmed and unblocked profile of the
				// default country before being sent like a registration.
				final FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
				dialog.setText(Messages.CommunicationUtils_4);
				dialog.setFilterExtensions(new String[]{"*.exp"});

				final String path = dialog.open();
				if (path == null || path.trim().length()==0) {
					return;
				}
				
				final File file = new File(path);
				if (!file.canRead()) {
					GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(Messages.LoginView_18, path));
					return;
				}
				try {
					final String fileString = FileUtils.readFileToString(file, ECodePage.CP1252.getCharset()).trim();
					final String profileString = CipherUtils.decrypt(fileString);
					final UserProfile profile = UserProfile.Factory.parse(profileString);
					if (profile == null) {
						GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, String.format(Messages.LoginView_17, path));
						return;
					}
					
					final PostalCode postalCode = PostalCode.getPostalCode(profile.getPostalCode(), profile.getCity());
		    		if (postalCode == null) {
		    			GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, String.format(Messages.LoginView_17, path));
		    			return;
				 	}

		    		// Clearing the local and server ids makes the imported profile count as a new
		    		// one for the server request.
		    		profile.setUID(0);
		    		profile.setUniqueServerUID("");

					profile.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
					profile.setConfirmed(false);
					profile.setBlocked(false);
					handleNewProfileRequest(profile);
				} catch (Exception ex) {
					AppUtils.getLogger().logException(ex);
					GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, String.format(Messages.LoginView_17, path));
				}
			}
		});
		
		final List<Control> tabList = new ArrayList<Control>();
		for (final Control child: innerNewProfilePanel.getChildren() ) {
			 tabList.add(child);
		}
		tabList.add(innerNewProfilePanel.getChildren()[0]);
		innerNewProfilePanel.setTabList(tabList.toArray(new Control[tabList.size()]));
	}
	
	/*
	 * Get and validate data from new profile registration form
	 */
	@SuppressWarnings("deprecation")
	private UserProfile getNewProfileChecked() {
		final UserProfile profile = DataTypesFactory.createUserProfile();
		profile.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
		final EMandatsShipping mandatsShipping = ((EMandatsShipping)((RadioGroupWrapper)this.getRegistrationFieldsMap().get(EFieldsNewProfile.MANDAT_BILLING)).getSelectionField());
		// Both the billing centre and the billing label take the selected shipping option's
		// mandate code.
		profile.setBillingCenter(mandatsShipping.getMandatCode());
		
		final UserLicence licence = DataProvider.getInstance().getUserLicence();
		
		profile.setBillingLabel(mandatsShipping.getMandatCode());
		// The combo's selection index is used as an index into the licence's centre mandate array,
		// which relies on the items having been added in array order.
		profile.setServiceCenter(licence.getCenterMandatArray(((Combo)this.getRegistrationFieldsMap().get(EFieldsNewProfile.MANDAT_CENTER)).getSelectionIndex()).getMandatCode());
		profile.setName(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.NAME)).getText().trim());
		profile.setCompanyType(((Combo)this.getRegistrationFieldsMap().get(EFieldsNewProfile.TYPE)).getText());
		profile.setPIB(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.PIB)).getText().trim());
		profile.setClID1(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.CLID1)).getText().trim());
		profile.setClID2(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.CLID2)).getText().trim());
		profile.setBankAccoutID(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.BANK_ACCOUNT_NR)).getText().trim());
		profile.setContactPerson(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.CONTACT_PERSON)).getText().trim());
		
		final AddressComposite addressComposite = (AddressComposite)this.getRegistrationFieldsMap().get(EFieldsNewProfile.ADDRESS);
		final Address address = addressComposite.getAddress();
		profile.setAddress(address.getStreetAddress());
		// A missing house number is stored as an empty string.
		profile.setAddrHouseNr(address.getHouseNumber()==null? "":address.getHouseNumber());
		profile.setCity(address.getCity());
		profile.setPostalCode(address.getPostalCode());
		// The address's country replaces the default country set at the start of this method.
		profile.setCountryCode(address.getCountryCode().name());

		profile.setPhoneNr(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.PHONE)).getText().trim());
		profile.setGsmTel(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.MOBILE_PHONE)).getText().trim());
		profile.setFaxNr(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.FAX)).getText().trim());
		profile.setEmail(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.EMAIL)).getText().trim());
		profile.setEmail2(((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.EMAIL2)).getText().trim());
		
		profile.setUserGroupName(EUserProfileType.FULL_CLIENT.getEnumName());
		profile.setAcceptedBusinessContract(((Button)this.getRegistrationFieldsMap().get(EFieldsNewProfile.ACCEPT_BUSINESS_CONTRACT)).getSelection());
		
		final List<String> fieldsList = this.getEmptyRequiredFieldsList(profile); 
		if (fieldsList.size()!=0) {
			final StringBuffer buffer = new StringBuffer();
			int cnt = 1;
			for (final String string: fieldsList) {
				   // Whitespace runs in each entry collapse to single spaces, and entries are
				   // numbered from 1, so two entries become "\n  1. X\n  2. Y".
				   buffer.append(String.format("\n  %d. %s",cnt++,string.replaceAll("\\s+", " ")));
				}
			final String msg = String.format("%s\n\n%s:%s",Messages.ProfilesView_0, Messages.SaveRecordHandler_6, buffer.toString());
			MessageDialog.openWarning(Display.getDefault().getActiveShell(),Messages.SaveRecordHandler_7,msg);
			return null;
		}
		
    	final String passwordPlain = ((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.PASSWORD1)).getText().trim();
    	// The password is encrypted only when PASSWORD1 is visible; otherwise an empty password is
    	// stored.
    	final String password = EFieldsNewProfile.PASSWORD1.isVisible() ? CipherUtils.encryptPassword(passwordPlain) : "";
    				
    	profile.setPassword(password);
		profile.setConfirmed(false);		
		profile.setBlocked(false);
		
		final String dataFolderName = StringUtils.unicodeToAscii(profile.getName());
		File dataFolder = new File(WorkspaceUtils.getAllUsersDataFolder(), dataFolderName);
		if (dataFolder.exists()) {
			for (int i = 1; i<9999; i++) {
				final String folderName = String.format("%s_%04d", dataFolderName, i);
				final File tryFolder = new File(WorkspaceUtils.getAllUsersDataFolder(), folderName);
				if (!tryFolder.exists()) {
					dataFolder = tryFolder;
					break;
				}
			}
		}
		
		// Only the data folder is created here; the backup path is just recorded under it.
		dataFolder.mkdirs();
		
		final WorkspaceConfigurationProfile configurationProfile = profile.getWorkspaceConfigurationProfile();
		configurationProfile.setFilesDefaultFolder(dataFolder.getAbsolutePath());
		configurationProfile.setBackupDefaultFolder(dataFolder.getAbsolutePath() + File.separator + "backup");
						
		return profile;
	}

	/*
	 * Check all fields and collect list of incorrect values used for warning popup
	 */
	protected List<String> getEmptyRequiredFieldsList(final UserProfile profile) {
		final List<String> list = new ArrayList<String>();
		for (final EFieldsNewProfile fld: EFieldsNewProfile.values()) {
			final boolean fldRequired;
			if (ECountryCode.SLOVAKIA.equals(AppConfiguration.getInstance().getDefaultCountryCode())) {
				fldRequired = fld.isRequired();
			} else {
				fldRequired = fld.isRequired() || 
					EFieldsNewProfile.BANK_ACCOUNT_NR.equals(fld) || EFieldsNewProfile.PIB.equals(fld);
			}
			
			if (fldRequired) {
				boolean checked = false;
				String string = null;
				switch (fld) {
					case NAME:
						string = profile.getName();
						// A non-empty name whose ASCII form is empty gets its own message, because
						// the data folder is named from that ASCII form. An empty name falls
						// through to the generic missing-field entry.
						if (string != null && string.length() > 0) {
							final String inAscii = StringUtils.unicodeToAscii(string);
							if (inAscii.length()==0) {
								list.add(String.format("%s: %s ('%s')",fld.getLabelText(),Messages.LoginView_1,string));
							}
							checked = true;
						}
						break;
					case TYPE:
					// The type combo always has a value, and the passwords are checked after the
					// loop.
					case PASSWORD1:
					case PASSWORD2:
						checked = true;
						break;
					case PIB: {
						string = profile.getPIB();
						// The VAT check runs only when the PIB field is required by the enum
						// itself. When only the country rule forces the check, any value, even an
						// empty one, passes.
						if (fld.isRequired()) {
							final boolean correct = this.checkVAT(string, fld.isRequired());
							if (!correct) {
								list.add(String.format("%s: %s",fld.getLabelText(),Messages.LoginView_2));
							}
						}
						checked = true;
						break;
					}
					case CLID1:
						string = profile.getClID1();	
						break;						
					case CLID2:
						string = profile.getClID2();	
						break;
					case CONTACT_PERSON:
						string = profile.getContactPerson();	
						break;
					case ADDRESS:
						// Up to three separate address messages can be added: street, postal code
						// and city, and country.
						if (profile.getAddress().length()==0) {
							list.add(String.format("%s: %s",fld.getLabelText(),AddressComposite.ADDRESS));
						}
						if (profile.getPostalCode().length()==0 || profile.getCity().length()==0) {
							list.add(String.format("%s: %s",fld.getLabelText(),AddressComposite.POSTAL_CODE_AND_CITY));
						}
						if (profile.getCountryCode().length()==0) {
							list.add(String.format("%s: %s",fld.getLabelText(),AddressComposite.COUNTRY));	
						}
						checked = true;
						break;
					case BANK_ACCOUNT_NR: {
						string = profile.getBankAccoutID();
						// The account number is validated only when the field is required and the
						// default country is Serbia. One specific literal value is accepted
						// without running the check.
						if (fld.isRequired() && ECountryCode.SERBIA.equals(AppConfiguration.getInstance().getDefaultCountryCode())) { 
							if (!"000-0000000000000-00".equals(string)) {
								final boolean correct = CommonUtils.checkBankAccountNr(string);
								if (!correct) {
									list.add(String.format("%s: %s",fld.getLabelText(),Messages.LoginView_3));
								}
							}
						}	
						checked = true;
						break;
						}
					case PHONE:
						string = profile.getPhoneNr();							
						break;
					case MOBILE_PHONE:
						string = profile.getGsmTel();							
						break;
					case FAX:
						string = profile.getFaxNr();							
						break;
					case EMAIL:
						string = profile.getEmail();
						// A non-empty address must pass InternetAddress validation, and the
						// rejected value itself is listed. An empty value falls to the generic
						// test and is listed by label.
						if (string != null && string.length() > 0) {
							try {
					    		final InternetAddress emailAddr = new InternetAddress(string); 
					    		emailAddr.validate();
							} catch (AddressException ex) {
								list.add(String.format("%s: %s",fld.getLabelText(),string));
							}
							checked = true;
						}
						break;
					case EMAIL2:
						string = profile.getEmail2();
						if (string != null && string.length() > 0) {
							try {
					    		final InternetAddress emailAddr = new InternetAddress(string); 
					    		emailAddr.validate();
							} catch (AddressException ex) {
								list.add(String.format("%s: %s",fld.getLabelText(),string));
							}
							checked = true;
						}
						break;
					case ACCEPT_BUSINESS_CONTRACT: 
						// When required, the box must be ticked; otherwise this field always
						// passes.
						if (fld.isRequired()) {
							checked = profile.getAcceptedBusinessContract();
						} else {
							checked = true;
						}
						break;
					default:
						break;
				}
				if (!checked) {
					checked = string != null && string.length() > 0;
				}
				if (!checked) {
					list.add(fld.getLabelText());
				}
			}
		}
		
		if (this.isPasswordProtectionEnabled()) {
			String newPassword1 = ((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.PASSWORD1)).getText();
			String newPassword2 = ((Text)this.getRegistrationFieldsMap().get(EFieldsNewProfile.PASSWORD2)).getText();
			// Examples: "abc" fails only the 4-to-16 length rule; "ab c1" fails only the
			// letters-and-digits rule; two different valid entries fail only the match rule.
			if (newPassword1.length()<4 || newPassword1.length()>PASSWORD_MAX_LENGTH) {
				list.add(Messages.ProfilesView_12);
			}
			if (!newPassword1.matches("[a-zA-Z0-9]+")) {
				list.add(Messages.ProfilesView_13);
			}
			if (!newPassword1.equals(newPassword2)) {
				list.add(String.format(Messages.ProfilesView_16,EFieldsNewProfile.PASSWORD1.getLabelText(),EFieldsNewProfile.PASSWORD2.getLabelText()));
			}
		}
		
		return list;
	}

	/**
	 * Stops with a warning if DBDirect reports that the client already exists. Otherwise it makes
	 * sure a workspace configuration exists, adds the reseller id when there is a reseller
	 * profile, and prepares the request data on the calling thread. A background job sends it
	 * after 100 ms, and a UI job then handles the answer. The one-element array carries the
	 * response from the background job into the UI job.
	 */
	private void handleNewProfileRequest(final UserProfile profile) {
		final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();	
		
		final boolean clientExists = DBDirect.getInstance().checkIfClientExists(profile,false);
		if (clientExists) {
			GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, String.format(Messages.LoginView_12,profile.getName(),profile.getPIB()));
			return;
		}
		
		if (profile.getWorkspaceConfigurationProfile() == null) {
			final WorkspaceConfigurationProfile workspaceConfigurationProfile = DataTypesFactory.createWorkspaceConfigurationProfile();
			profile.setWorkspaceConfigurationProfile(workspaceConfigurationProfile);
		}
		
		if (dataProvider.getResellerProfile()!=null) {
			profile.setUniqueResellerUID(dataProvider.getResellerProfile().getUniqueServerUID());
		}
		
		final String urlData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.PROFILE, profile);
		final AbstractRecordType[] responseHolder = new AbstractRecordType[1];
		final UIJob job = new UIJob(Messages.ProfilesView_42) {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				final AbstractRecordType response = responseHolder[0];
				final String licencedCompanyName = DataProvider.getInstance().getUserLicence().getCustomerName();
				final boolean hasInternetConnection = ProxySettings.getInstance().hasInternetConnection();
				
				// When the connection flag says offline, the response is not examined; an info
				// message naming the licensed company is shown instead.
				if (!hasInternetConnection) {
					final String message = String.format(Messages.LoginView_13,licencedCompanyName);
					GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, message);
				} else {
					if (response instanceof UserProfile) {
						// A returned UserProfile is saved locally; on success the table is
						// reloaded, the form cleared and a confirmation shown, and on failure the
						// database message is shown.
						final DBResponse dbResponse = dataProvider.getDBHandlerUserProfile().saveRecord(response);
						if (dbResponse.isOK()) {
							reloadProfilesTable();
							clearNewProfileForm();
							final String message = String.format(Messages.ProfilesView_17,licencedCompanyName,((UserProfile)response).getName());
							GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, message);
						} else {
							MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
									AppUtils.APPLICATION_TITLE, 
									String.format(Messages.ProfilesView_18, dbResponse.getMessage()));
						}
					} else if (response instanceof ServerMessage) {
						final ServerMessage message = (ServerMessage)response;
						final ECommunicationActionCode code = ECommunicationActionCode.getValueOfSafely(message.getCode());
						// Only an ERROR code shows its message lines, one per line; any other
						// server message code is ignored without a message.
						switch (code) {
							case ERROR:
								final StringBuffer buffer = new StringBuffer();
								for (final String msg: message.getMessageArray()) {
									buffer.append(msg).append('\n');
								}
								MessageDialog.openWarning(Display.getDefault().getActiveShell(), 
										AppUtils.APPLICATION_TITLE, 
										buffer.toString());
								break;
							default:
								break;
						}
					} else {
						// Any other response, including null, shows a generic warning with the
						// licensed company name and a fixed code.
						MessageDialog.openWarning(Display.getDefault().getActiveShell(),
								AppUtils.APPLICATION_TITLE, 
								String.format(Messages.ProfilesView_43, licencedCompanyName, "SWCPV012"));
					}
				}
				
				return Status.OK_STATUS;
			}
		};

	    job.setPriority(Job.SHORT);
	    job.setSystem(false);
	    // the request is sent outside the UI thread, its answer is shown in it
	    final Job requestJob = new Job(Messages.ProfilesView_42) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Runs outside the UI thread; the UI job is scheduled only after the response has
				// been stored, so it always reads the final value.
				responseHolder[0] = CommunicationUtils.manageRequest(urlData, null, monitor);
				job.schedule();
				return Status.OK_STATUS;
			}
		};
	    requestJob.setPriority(Job.SHORT);
	    requestJob.setSystem(false);
	    requestJob.schedule(100);
	}
	
	/**
	 * Empties the text fields, the address and the contract checkbox, and selects the first tab
	 * again. The company type, the mandate selectors, CLID1, CLID2 and EMAIL2 keep their current
	 * values.
	 */
	public void clearNewProfileForm() {
		Control ctl;
		for (final EFieldsNewProfile key: EFieldsNewProfile.values()) {
			ctl = this.getRegistrationFieldsMap().get(key);
			switch (key) {
				case NAME: case PIB: case CONTACT_PERSON: case BANK_ACCOUNT_NR:
				case PHONE: case MOBILE_PHONE: case FAX:
				case EMAIL:
				case PASSWORD1: case PASSWORD2:
					((Text)ctl).setText(""); 
					break;
				case ADDRESS:
					((AddressComposite)ctl).clear();
			    	break;
				case ACCEPT_BUSINESS_CONTRACT:
					((Button)ctl).setSelection(false); 
					break;
				default:
					break;
			}
			if (this.m_newProfileTabFolder != null) {
				this.m_newProfileTabFolder.setSelection(0);
			}
		}
	}

	@Override
	public void displayMessages(final List<Pair<ECommunicationActionCode, Pair<Integer, String>>> updatesInfo,
			final boolean withNoMessagesPopup) {
		
		// Messages are always queued, but they are shown now only if this view is the active part;
		// otherwise the page listener shows them the next time a part is activated.
		this.m_messagesToDisplay.addAll(updatesInfo);
		if (PartManager.getInstance().getActivePart().equals(this)) {
			this.displayPendingMessages(withNoMessagesPopup);
		}
	}
	
	@Override
	public void displayPendingMessages(final boolean withNoMessagesPopup) {
		if (SessionDataProvider.isShutdownInProgress()) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (SessionDataProvider.isShutdownInProgress()) {
					return;
				}
				if (!DataSourceManager.getDataSource().isDataSourceErrorOccured()) {
					// The selected profile is remembered before the reload and selected again by
					// UID afterwards. If it has since been invalidated, the selection is cleared
					// and the form shows the no-selection state.
					final int index = m_profilesTable.getSelectionIndex();
					if (index>-1) {
						final UserProfile selectedProfile = m_sortedProfiles.get(index);
	
						reloadProfilesTable();
		    			if (selectedProfile.getInvalidated()) {
		    				m_profilesTable.deselectAll();
		    				handleProfileSelected();
		    			} else {
		    				selectProfile(selectedProfile);
		    			}
					} else {
						reloadProfilesTable();
						handleProfileSelected();
					}
				}
			}
		});
		
		if (this.m_messagesToDisplay.size()>0) {
			// Builds a header followed by a colon, then one numbered line per message: two
			// messages a and b give "header:\n\n1. a\n2. b".
			final StringBuffer buffer = new StringBuffer(Messages.ProfilesView_47).append(":\n");
			for (int i = 0; i < this.m_messagesToDisplay.size(); i++) {
				final Pair<Integer, String> pair = this.m_messagesToDisplay.get(i).getRight();
				buffer.append(String.format("\n%d. %s",i+1,pair.getRight()));
			}
			// The queue is cleared before the popup is requested, so each message is shown once.
			this.m_messagesToDisplay.clear();
			GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, buffer.toString());
		} else if (withNoMessagesPopup) {
			// The "no messages" popup appears only when the caller asks for it and the queue is
			// empty.
			GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.ProfilesView_55);
		}
	}
	
	/**
	 * Lets subclasses read and cast the registration controls by field.
	 */
	protected Map<EFieldsNewProfile, Control> getRegistrationFieldsMap() {
		return m_registrationFieldsMap;
	}

	/**
	 * Registers the composite that showOldVersionWarningLabel and hideOldVersionWarningLabel
	 * toggle; until it is called, both methods do nothing.
	 */
	public void setOldVersionWarningComposite(Composite oldVersionWarningComposite) {
		this.m_oldVersionWarningComposite = oldVersionWarningComposite;
	}

	public Composite getOldVersionWarningComposite() {
		return m_oldVersionWarningComposite;
	}	
}
