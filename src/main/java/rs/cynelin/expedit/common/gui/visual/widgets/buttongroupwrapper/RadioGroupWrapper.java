package rs.cynelin.expedit.common.gui.visual.widgets.buttongroupwrapper;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

// class (SWT Composite subclass)
public class RadioGroupWrapper extends org.eclipse.swt.widgets.Composite {
    public RadioGroupWrapper(org.eclipse.swt.widgets.Composite parent, Object p2, EEnumLabel[] values, EEnumLabel selected) { super(parent, 0); }
    public EEnumLabel getSelectionField() { return null; }
}
