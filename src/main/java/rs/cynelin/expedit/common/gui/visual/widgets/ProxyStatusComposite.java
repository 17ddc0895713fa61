package rs.cynelin.expedit.common.gui.visual.widgets;


// class (SWT Composite subclass)
public class ProxyStatusComposite extends org.eclipse.swt.widgets.Composite {
    public ProxyStatusComposite(org.eclipse.swt.widgets.Composite parent, boolean active) { super(parent, 0); }
    public void setActive(boolean active) {  }
}
