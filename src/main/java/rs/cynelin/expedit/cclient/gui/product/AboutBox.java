/*
 * Shows a modal About dialog built in one pass from top to bottom. The first block shows the
 * product logo, title, description and version, plus a what's-new link in one configuration. It
 * then shows licence details from the data provider. The second block shows developer details with
 * a homepage link that opens a workbench browser. A close button follows, and the dialog is packed
 * and then centred over the active shell. Widgets come from a form-toolkit helper and image
 * provider, and each section is separated by a horizontal separator.
 */
package rs.cynelin.expedit.cclient.gui.product;

import e10.UserLicence;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

import rs.cynelin.expedit.cclient.gui.i18n.Messages;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.dialogs.WhatsNewInThisVersionDialog;
import rs.cynelin.expedit.common.gui.visual.helpers.FormToolkitHelper;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

@SuppressWarnings("unused")
public class AboutBox {

  /**
   * Builds, positions and opens the dialog, then returns at once; SWT's open() does not block, so
   * the caller's event loop drives it.
   */
  public static void openAboutBox() {
    
    final Display display = Display.getDefault();
    FormToolkitHelper toolkit = new FormToolkitHelper(display);
    
    // APPLICATION_MODAL blocks input to this application's other windows while the box is open.
    // The parent is whichever shell is active when the method runs.
    final Shell dialog = new Shell(display.getActiveShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    dialog.setText(Messages.AboutBox_0);
    
    // Zero margins and spacing let the header blocks, separators and button row sit flush against
    // each other and the dialog edges.
    GridLayout layout = new GridLayout(1, false);
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 0;
    dialog.setLayout(layout);

    Image imgAboutExpedit = ImagesProvider.getImage(EExpeditImage.LOGO_EXPEDIT_CLIENT_ABOUT);
    Image imgAboutCyneLin = ImagesProvider.getImage(EExpeditImage.LOGO_CYNELIN_ABOUT);
    
    
    // expedit header
    Composite expeditComposite = toolkit.createComposite(dialog, SWT.NONE, 2, 10, 10, 10, 10, true, false);
    
    toolkit.createLabel(expeditComposite, "", true, SWT.NONE).setImage(imgAboutExpedit);
    
    
    Composite expeditRightComposite = toolkit.createComposite(expeditComposite, SWT.NONE, 1, 20, 6, 0, 1, true, false);
    
    Label expeditLabel = toolkit.createLabel(expeditRightComposite, AppUtils.APPLICATION_TITLE);
    GUIUtils.setFontBold(expeditLabel);
    
    
    Label descLabel = toolkit.createLabel(expeditRightComposite, Messages.AboutBox_2);
    GUIUtils.setFontBold(descLabel);
    
    
    toolkit.createLabel(expeditRightComposite, String.format("%s: %s", Messages.AboutBox_10, AppUtils.getVersionAsString(true, true)));

    
    // The what's-new link appears only for the BOSNIA default country when the SHOW_INTRO_NEWS
    // system variable is true. A null variable counts as false.
    if(AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.BOSNIA) {
      Boolean showIntroNews = DBHandlerSysVars.getSysVarAsBoolean(SYSVARS.SHOW_INTRO_NEWS);
      if(showIntroNews != null && showIntroNews.booleanValue()) {
        Hyperlink hyperlink = toolkit.createHyperlink(expeditRightComposite, "Novo u ovoj verziji", SWT.NONE);
        hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
          @Override
          public void linkActivated(HyperlinkEvent e) {
            // Each click opens a fresh dialog instance.
            new WhatsNewInThisVersionDialog().open();
          }
        });
      }
    }
    
    // A label holding only a newline adds vertical space before the licence section.
    toolkit.createLabel(expeditRightComposite, "\n");
    
    // user licence --------------------------------------------------------
    final UserLicence userLicence = DataProvider.getInstance().getUserLicence();
    // The licence type string is compared with the DEMO enum name, so a null or any other type
    // takes the else branch. That branch prints a heading, then the customer name on one line and
    // "address, city" on the next.
    if(EUserLicenceType.DEMO.name().equals(userLicence.getLicenceType()) ) {
      toolkit.createLabel(expeditRightComposite, EUserLicenceType.DEMO.getLicenceLabel());
    } else {
      toolkit.createLabel(expeditRightComposite, Messages.AboutBox_4);
      String licence = String.format("%s\n%s, %s", userLicence.getCustomerName(), userLicence.getCustomerAddress(), userLicence.getCustomerCity());
      toolkit.createLabel(expeditRightComposite, licence);
    }

    // divider
    new Label(dialog, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    // cynelin header
    Composite cyneLinComposite = toolkit.createComposite(dialog, SWT.NONE, 2, 10, 10, 10, 10, true, true);
    
    Composite develComposite = toolkit.createComposite(cyneLinComposite, SWT.NONE, 1, 0, 0, 0, 0, true, false, 2, 1);
    toolkit.createLabel(develComposite, String.format("%s:", Messages.AboutBox_Devel));
    
    Composite cyneLinRightComposite = toolkit.createComposite(cyneLinComposite, SWT.NONE, 1, 0, 10, 0, 4, true, false);
    
    toolkit.createLabel(cyneLinComposite, "", true, SWT.NONE).setImage(imgAboutCyneLin);
    
    
    final Label cyneLinLbl = toolkit.createLabel(cyneLinRightComposite, Messages.AboutBox_7);
    GUIUtils.setFontBold(cyneLinLbl);
    
    toolkit.createLabel(cyneLinRightComposite, Messages.AboutBox_8);
    
    Composite urlComposite = toolkit.createComposite(cyneLinRightComposite, SWT.NONE, 2, 0, 0, 4, 0, false, false);
    toolkit.createLabel(urlComposite, String.format("%s:", Messages.AboutBox_1));
    final Hyperlink hyperlink = toolkit.createHyperlink(urlComposite, "www.company-homepage.example", SWT.NONE);
    
    hyperlink.addHyperlinkListener(new HyperlinkAdapter() {
      public void linkActivated(HyperlinkEvent e) {
        // Homepage link handler. createBrowser(null) asks the workbench for a browser without a
        // fixed id. A failure to create the browser or to build the URL is only logged, and the
        // user sees nothing.
        IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
        IWebBrowser browser;
        try {
          // Open a new browser
          browser = browserSupport.createBrowser(null);
          final URL url = new URL("https://www.company-homepage.example");
          browser.openURL(url);
        } catch (PartInitException ex) {
          AppUtils.getLogger().logException(ex);
        } catch (MalformedURLException ex) {
          AppUtils.getLogger().logException(ex);
        }
      }
    });

    
    // divider
    new Label(dialog, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    
    // buttons
    Composite btnComposite = toolkit.createComposite(dialog, SWT.NONE, 2, 10, 10, 10, 10, true, false);
    // END alignment pushes the button row to the right edge. The dialog's background is copied so
    // the row matches the rest of the shell.
    btnComposite.setLayoutData(new GridData(SWT.END, SWT.NONE, true, false));
    btnComposite.setBackground(dialog.getBackground());

    
    Button button = toolkit.createButton(btnComposite, String.format(" %s ", Messages.AboutBox_11), SWT.PUSH);
    // Initial focus goes to the close button, so the keyboard acts on it first.
    button.setFocus();
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        dialog.close();
      }
    });
    

    // Packing sets the shell to its preferred size. This must happen before centring, which reads
    // dialog.getSize().
    dialog.pack();
    
    
    Rectangle shellBounds = display.getActiveShell().getBounds();
    Point dialogSize = dialog.getSize();

     // Centres the dialog over the active shell. For example, with shell x=100 and width 800 and a
     // dialog width of 400, x = 100 + (800 - 400) / 2 = 300. If the dialog is wider than the
     // shell, the offset goes negative and the dialog overhangs on both sides.
     dialog.setLocation(
         shellBounds.x + (shellBounds.width - dialogSize.x) / 2,
         shellBounds.y + (shellBounds.height - dialogSize.y) / 2);

    dialog.open();
  }

}
