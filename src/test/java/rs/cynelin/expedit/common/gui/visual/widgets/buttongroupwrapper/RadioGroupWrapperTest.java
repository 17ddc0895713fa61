/*
 * Checks that the radio group wrapper labels its buttons through getLabelText and that its
 * selection field follows whichever button is checked. The wrapper's children are taken as its
 * buttons, in the order of EOption.values(), and the shell is disposed at the end.
 */
package rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

class RadioGroupWrapperTest
{
    private enum EOption implements EEnumLabel
    {
        FIRST, SECOND;

        @Override
        public String getLabelText()
        {
            // Lower-cased constant names, so SECOND is shown as "second".
            return name().toLowerCase();
        }
    }

    @Test
    void selectionFollowsTheButtons()
    {
        final Shell shell = new Shell(Display.getDefault());
        final RadioGroupWrapper wrapper = new RadioGroupWrapper(shell, null, EOption.values(), EOption.FIRST);
        final Button second = (Button) wrapper.getChildren()[1];
        assertEquals("second", second.getText());
        assertEquals(EOption.FIRST, wrapper.getSelectionField());

        ((Button) wrapper.getChildren()[0]).setSelection(false);
        // In SWT, setSelection on a radio button does not uncheck its siblings, so the first
        // button is cleared before the second is checked.
        second.setSelection(true);
        assertEquals(EOption.SECOND, wrapper.getSelectionField());
        shell.dispose();
    }
}
