package rs.cynelin.expedit.common.gui.statusBarContribution;

/**
 * Fields a view can ask the status bar to show (AbstractBaseViewPart.setStatusBarFields); the login
 * views ask for none.
 */
public enum EStatusBarField
{
    ;
}
