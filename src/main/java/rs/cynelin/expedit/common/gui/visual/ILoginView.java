package rs.cynelin.expedit.common.gui.visual;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import rs.cynelin.expedit.common.types.ECommunicationActionCode;

/**
 * What the program's jobs ask of the login view: profiles list, old-version warning and server messages
 * (action code, (profile UID, text)).
 */
public interface ILoginView
{
    void reloadProfilesTable();

    void showOldVersionWarningLabel();

    void hideOldVersionWarningLabel();

    void displayMessages(List<Pair<ECommunicationActionCode, Pair<Integer, String>>> p_updatesInfo, boolean p_withNoMessagesPopup);

    void displayPendingMessages(boolean p_withNoMessagesPopup);
}
