package rs.cynelin.expedit.common.gui.visual;

import rs.cynelin.expedit.common.types.ECommunicationActionCode;

// interface
public interface ILoginView {
    void reloadProfilesTable();
    void showOldVersionWarningLabel();
    void hideOldVersionWarningLabel();
    void displayMessages(java.util.List<org.apache.commons.lang3.tuple.Pair<ECommunicationActionCode, org.apache.commons.lang3.tuple.Pair<Integer, String>>> updatesInfo, boolean withNoMessagesPopup);
    void displayPendingMessages(boolean withNoMessagesPopup);
}
