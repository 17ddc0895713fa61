/*
 * A JFace dialog, parented on the active shell, that loads the version news page into an embedded
 * browser and closes with a single OK button.
 */
package rs.cynelin.expedit.common.gui.visual.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.SimpleBrowserView;
import rs.cynelin.expedit.common.gui.visual.views.intro.IntroView_VersionNews;

/**
 * Dialog showing what is new in this version, the same page as the login perspective's news view.
 */
public class WhatsNewInThisVersionDialog extends Dialog
{
    public WhatsNewInThisVersionDialog()
    {
        // getActiveShell gives null when no shell of the display is active, and the dialog then
        // opens without a parent.
        super(Display.getDefault().getActiveShell());
    }

    @Override
    protected void configureShell(Shell p_shell)
    {
        super.configureShell(p_shell);
        p_shell.setText(Messages.WhatsNewInThisVersionDialog_0);
    }

    @Override
    protected Control createDialogArea(Composite p_parent)
    {
        Composite area = (Composite) super.createDialogArea(p_parent);
        Control page = SimpleBrowserView.createBrowser(area);
        GridData data = new GridData(GridData.FILL_BOTH);
        // Size hints in pixels fix the browser's starting size at 560 by 360, in a cell that fills
        // and grabs both ways.
        data.widthHint = 560;
        data.heightHint = 360;
        page.setLayoutData(data);
        SimpleBrowserView.show(page, SimpleBrowserView.loadPage(IntroView_VersionNews.NEWS_PAGE));
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite p_parent)
    {
        // The true flag makes OK the shell's default button, which Enter presses.
        createButton(p_parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
