package rs.cynelin.expedit.common.gui.visual.widgets;

import rs.cynelin.expedit.datamodel.types.Address;

// class (SWT Composite subclass)
public class AddressComposite extends org.eclipse.swt.widgets.Composite {
    public AddressComposite(org.eclipse.swt.widgets.Composite parent, int style, Object p3, boolean p4, boolean p5, boolean required, boolean separateHouseNumber) { super(parent, style); }
    public static String ADDRESS;
    public static String POSTAL_CODE_AND_CITY;
    public static String COUNTRY;
    public Address getAddress() { return null; }
    public void clear() {  }
}
