package rs.cynelin.expedit.common.gui.visual.views;


// class (Eclipse ViewPart)
public class BrowserView extends AbstractBaseViewPart {
    public static final String ID = BrowserView.class.getSimpleName();
    public void createPartControl(org.eclipse.swt.widgets.Composite parent) {  }
    public void setFocus() {  }
}
