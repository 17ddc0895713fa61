package rs.cynelin.expedit.common.gui.dialogs;


// class (dialog)
public class AddressBookSharingDialog {
    public AddressBookSharingDialog() {  }
    public int open() { return 0; }
}
