package rs.cynelin.expedit.common.gui.visual.dialogs;


// class (dialog)
public class WhatsNewInThisVersionDialog {
    public WhatsNewInThisVersionDialog() {  }
    public int open() { return 0; }
}
