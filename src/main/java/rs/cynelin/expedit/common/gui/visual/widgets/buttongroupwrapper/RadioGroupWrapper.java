package rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

/**
 * A row of radio buttons, one for each value, labelled with the value's label text.
 */
public class RadioGroupWrapper extends Composite
{
    /**
     * @param p_listener told of every selection change; may be null
     */
    public RadioGroupWrapper(Composite p_parent, SelectionListener p_listener, EEnumLabel[] p_values, EEnumLabel p_selected)
    {
        super(p_parent, SWT.NONE);
        final GridLayout layout = new GridLayout(p_values.length, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        setBackground(p_parent.getBackground());
        for (final EEnumLabel value : p_values)
        {
            final Button button = new Button(this, SWT.RADIO);
            button.setBackground(getBackground());
            button.setText(value.getLabelText());
            button.setData(value);
            button.setSelection(value == p_selected);
            if (p_listener != null)
            {
                button.addSelectionListener(p_listener);
            }
        }
    }

    /**
     * The value of the selected button, null when none is selected.
     */
    public EEnumLabel getSelectionField()
    {
        for (final Control child : getChildren())
        {
            if (((Button) child).getSelection())
            {
                return (EEnumLabel) child.getData();
            }
        }
        return null;
    }
}
