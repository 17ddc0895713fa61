/*
 * Shows an icon and a text side by side for an on/off state. The constructor builds a two-column
 * row with no margins whose labels take the parent's background. setActive swaps in the checked or
 * error icon with the matching message and then has the parent lay out the text label again.
 */
package rs.cynelin.expedit.common.gui.visual.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.images.EExpeditImage;
import rs.cynelin.expedit.images.ImagesProvider;

/**
 * Icon and text telling whether the proxy is in use.
 */
public class ProxyStatusComposite extends Composite
{
    private final Label m_icon;
    private final Label m_text;

    public ProxyStatusComposite(Composite p_parent, boolean p_active)
    {
        super(p_parent, SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setBackground(p_parent.getBackground());
        m_icon = new Label(this, SWT.NONE);
        m_icon.setBackground(getBackground());
        m_text = new Label(this, SWT.NONE);
        m_text.setBackground(getBackground());
        // Called last, because setActive writes to both labels and they must already exist.
        setActive(p_active);
    }

    public void setActive(boolean p_active)
    {
        m_icon.setImage(ImagesProvider.getImage(p_active ? EExpeditImage.ICON_CHECKED_16 : EExpeditImage.ICON_ERROR_16));
        m_text.setText(p_active ? Messages.ProxyStatusComposite_0 : Messages.ProxyStatusComposite_1);
        // the text's width changes: lay out the parent too, so the label is not cut
        getParent().layout(new Control[] { m_text });
    }
}
