package rs.cynelin.expedit.common.gui.visual.views;

import rs.cynelin.expedit.common.gui.statusBarContribution.EStatusBarField;

// abstract class (Eclipse ViewPart subclass)
public abstract class AbstractBaseViewPart extends org.eclipse.ui.part.ViewPart {
    public java.util.List<EStatusBarField> setStatusBarFields() { return null; }
}
