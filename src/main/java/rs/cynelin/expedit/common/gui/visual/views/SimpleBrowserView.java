package rs.cynelin.expedit.common.gui.visual.views;


// class (Eclipse ViewPart)
public class SimpleBrowserView extends AbstractBaseViewPart {
    public static final String ID = SimpleBrowserView.class.getSimpleName();
    public void openURL(String url) {  }
    public void createPartControl(org.eclipse.swt.widgets.Composite parent) {  }
    public void setFocus() {  }
}
