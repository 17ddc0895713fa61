package rs.cynelin.expedit.common.gui.visual.views.intro;

import rs.cynelin.expedit.common.gui.visual.views.AbstractBaseViewPart;

// class (Eclipse ViewPart)
public class IntroView_VersionNews extends AbstractBaseViewPart {
    public static final String ID = IntroView_VersionNews.class.getSimpleName();
    public void createPartControl(org.eclipse.swt.widgets.Composite parent) {  }
    public void setFocus() {  }
}
