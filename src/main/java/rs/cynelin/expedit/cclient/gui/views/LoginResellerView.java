/*
 * Builds a sign-in view for a reseller. It shows the licence holder's name and contact details
 * from the session's user licence above a username and password form. The login button checks the
 * fields locally, sends a reseller-login request under a progress dialog and branches on the
 * response type. A valid ResellerProfile is saved to the local database, then the initial system
 * perspective opens. An invalidated profile clears the form. A ServerMessage shows its first
 * string as a warning. The two text fields are shared by createPartControl, the button listener
 * and setFocus.
 */
package rs.cynelin.expedit.cclient.gui.views;

import e10.AbstractRecordType;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.UserLicence;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.WorkbenchException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.gui.visual.views.AbstractBaseViewPart;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

public class LoginResellerView extends AbstractBaseViewPart {
  
  /**
   * The ID is the simple class name, not the fully qualified one.
   */
  public final static String ID = LoginResellerView.class.getSimpleName();

  /**
   * Set only in createPartControl, so setFocus must not be called before the controls exist.
   */
  private Text m_usernameFld;
  private Text m_passwordFld;

  /**
   * Create contents of the view part. 
   */

  @Override
  public void createPartControl(Composite parent) {
    EGUIFormat guiFormat = AppConfiguration.getInstance().getGuiFormat();
    // The shell's minimum size comes from the configured GUI format.
    parent.getShell().setMinimumSize(guiFormat.getMinWidth(), guiFormat.getMinHeight());

    FormToolkitHelper toolkit = new FormToolkitHelper(parent.getDisplay());

    Composite mainHolder = toolkit.createComposite(parent, SWT.NONE, 1, 5, 5, 10, 10, true, true);
    Composite logoHolder = toolkit.createComposite(mainHolder, SWT.NONE, 2, 0, 0, 0, 0, true, false);
    
    Label logo = toolkit.createLabel(logoHolder, "");   //$NON-NLS-1$
    logo.setImage(ImagesProvider.getImage(EExpeditImage.LOGO_EXPEDIT_CLIENT));

    // The licence is read from the session and its getters are used directly, so a licence must
    // already be loaded.
    UserLicence userLicence = SessionDataProvider.getInstance().getDataProvider().getUserLicence();

    Composite companyInfoHolder = toolkit.createComposite(logoHolder, SWT.NONE, 2, 20, 5, 10, 0, true, false);
    Composite companyInfo = toolkit.createComposite(companyInfoHolder, SWT.NONE, 1, 0, 0, 0, 2, true, false);
    Label licenseeLbl = toolkit.createLabel(companyInfo, String.format("%s:", Messages._LICENSED_TO)); //$NON-NLS-1$
    licenseeLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));

    Label licensee = toolkit.createLabel(companyInfo, userLicence.getCustomerName());
    GUIUtils.setFontBold(licensee);
    licensee.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
    licensee.setAlignment(SWT.RIGHT);
    // Builds two lines: address, postal code and city on the first, phone on the second, for
    // example "address, postal code city" then "phone".
    String contactData = String.format("%s, %s %s\n%s", userLicence.getCustomerAddress(), userLicence.getCustomerPostalCode(), userLicence.getCustomerCity(), userLicence.getCustomerPhone()); //$NON-NLS-1$
    Label contactLbl = toolkit.createLabel(companyInfo, contactData);
    contactLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.NONE, true, false));
    contactLbl.setAlignment(SWT.RIGHT);

    Label licenseLogo = toolkit.createLabel(companyInfoHolder, ""); //$NON-NLS-1$
    licenseLogo.setImage(ImagesProvider.getImage(EExpeditImage.LOGO_LICENSEE));

    toolkit.createLabel(mainHolder, " Potrebno je da prodavac aktivira Expedit.", SWT.CENTER);
    
    Composite loginHolder = toolkit.createComponentHolderComposite(mainHolder, SWT.NONE, 3, false, 1, true);
    // The empty labels on each side of the group act as padding cells around it in the holder.
    toolkit.createLabel(loginHolder, "");
    Group profilesGroup = new Group(loginHolder, SWT.SHADOW_ETCHED_IN);
    toolkit.createLabel(loginHolder, "");
    profilesGroup.setLayout(new GridLayout(2, false));
    profilesGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    profilesGroup.setBackground(loginHolder.getBackground());
    profilesGroup.setText(Messages._LBL_RESELLER);
    
    toolkit.createLabel(profilesGroup, Messages._LBL_USERNAME);
    m_usernameFld = toolkit.createText(profilesGroup, true);
    toolkit.createLabel(profilesGroup, Messages._LBL_PASSWORD);
    m_passwordFld = toolkit.createText(profilesGroup, SWT.PASSWORD|SWT.BORDER, true);
    // Fills the first column of the two-column group so the button lines up under the text fields.
    toolkit.createLabel(profilesGroup, "");
    Button loginButton = toolkit.createButton(profilesGroup, Messages.ProfilesView_15, SWT.PUSH);
    loginButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          ResellerProfile profile = DataTypesFactory.createResellerProfile();
          String username = m_usernameFld.getText();
          String password = m_passwordFld.getText();
          // Blank or whitespace-only input is rejected without a request; the fields are cleared
          // and focus goes back to the username. Non-blank values are sent untrimmed.
          if (username == null || username.trim().length() == 0 || password == null || password.trim().length() == 0) {
            GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, Messages._MSG_RESELLER_LOGIN_FAILURE);
            m_usernameFld.setText(""); //$NON-NLS-1$
            m_passwordFld.setText(""); //$NON-NLS-1$
            m_usernameFld.setFocus();
            return;
          }
          profile.setUsername(username);
          profile.setPassword(password);
          // The request is serialized before the dialog opens.
          String urlData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.RESELLER_LOGIN, profile);
          ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
          dialog.setCancelable(false);
          // The dialog is opened by hand, not through run, so the request executes on the UI
          // thread. The single readAndDispatch lets the dialog paint before the blocking call.
          dialog.open();
          IProgressMonitor monitor = dialog.getProgressMonitor();
          monitor.beginTask(Messages.ProfilesView_44, IProgressMonitor.UNKNOWN);
          Display.getDefault().readAndDispatch();
          AbstractRecordType response = CommunicationUtils.manageRequest(urlData, null, monitor);
          monitor.done();
          dialog.close();
          
          // A response of any other type, null included, ends the handler without any message.
          if (response instanceof ResellerProfile) {
            ResellerProfile reseller = (ResellerProfile)response;
            if (reseller.getInvalidated()) {
              GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, Messages._MSG_RESELLER_LOGIN_FAILURE);
              m_usernameFld.setText(""); //$NON-NLS-1$
              m_passwordFld.setText(""); //$NON-NLS-1$
              m_usernameFld.setFocus();
            } else {
              DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
              // The profile is saved locally before the perspective switch. If saving fails, the
              // database message is shown and the view stays open.
              DBResponse dbResponse = dataProvider.getDBHandlerResellerProfile().saveRecord(reseller);
              if (dbResponse.isOK()) {
                WorkbenchUtils.showPerspective(GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID);
              } else {
                GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, dbResponse.getMessage());
              }
            }
            
          } else if (response instanceof ServerMessage) {
            ServerMessage message = (ServerMessage)response;
            // Only the first string is shown; a null or empty array shows nothing.
            String [] strings = message.getMessageArray();
            if (strings != null && strings.length > 0) {
              GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, strings[0]);
            }
          }
        } catch (WorkbenchException ex) {
          AppUtils.getLogger().logException(ex);
        }
      }
    });
    mainHolder.pack(true);
  }

  @Override
  public void setFocus() {
    // Focus goes to the username field, the first input of the form.
    m_usernameFld.setFocus();
  }
}
