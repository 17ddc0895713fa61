/*
 * A status-line label showing one of two texts according to the static flag
 * NET_CONNECTIVITY_AVAILABLE. After fill creates the label, showFlag re-reads the flag and re-arms
 * itself on the SWT display timer every REFRESH_MS, until the label is disposed.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.StatusLineLayoutData;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.i18n.Messages;

/**
 * Status-line field telling whether the courier's server is reachable; the connectivity check sets the flag.
 */
public class InternetAccessInfoStatusLineContributionItem extends ContributionItem
{
    public static final String ID = InternetAccessInfoStatusLineContributionItem.class.getSimpleName();

    /** Set by the connectivity check; the field shows it within {@link #REFRESH_MS}. */
    public static volatile boolean NET_CONNECTIVITY_AVAILABLE;

    /**
     * A change of the flag reaches the label after at most this many milliseconds.
     */
    private static final int REFRESH_MS = 2000;

    private CLabel m_label;

    public InternetAccessInfoStatusLineContributionItem()
    {
        super(ID);
    }

    @Override
    public void fill(Composite p_parent)
    {
        m_label = new CLabel(p_parent, SWT.SHADOW_NONE);
        StatusLineLayoutData l_layoutData = new StatusLineLayoutData();
        l_layoutData.widthHint = 160;
        m_label.setLayoutData(l_layoutData);
        // The first call sets the initial text and starts the repeating timer.
        showFlag();
    }

    private void showFlag()
    {
        // Once the label is disposed, showFlag schedules nothing more, so the timer chain ends
        // with the widget.
        if (!m_label.isDisposed())
        {
            m_label.setText(NET_CONNECTIVITY_AVAILABLE ? Messages.InternetAccessInfoStatusLineContributionItem_0 : Messages.InternetAccessInfoStatusLineContributionItem_1);
            // timerExec runs once per call, so the method registers itself again to keep
            // refreshing.
            m_label.getDisplay().timerExec(REFRESH_MS, this::showFlag);
        }
    }
}
