/*
 * Eclipse command handler that shows the address book sharing dialog to power users only and
 * reports missing rights to anyone else.
 */
package rs.cynelin.expedit.cclient.gui.commands.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.common.gui.dialogs.AddressBookSharingDialog;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.DataProvider;

/**
 * Handles shows the dialog for address book sharing.
 * 
 */
public class AddressBookSharingDialogHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Handler ID.
	 */
	public static final String ID = AddressBookSharingDialogHandler.class.getSimpleName();

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// The power-user flag is read from the shared user profile on each execution, so a change
		// to the profile takes effect on the next invocation.
		if (DataProvider.getInstance().getUserProfile().getIsPoweruser()) {
			AddressBookSharingDialog dialog = new AddressBookSharingDialog();
			dialog.open();
		}
		else {
			// Users without power-user rights get an error message, shown asynchronously, instead
			// of the dialog.
			GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, Messages._MSG_YOU_HAVE_NO_RIGHTS_TO_PERFORM_THIS_ACTION);
		}

		// Both branches return TRUE, so the result does not show whether the dialog was opened.
		return Boolean.TRUE;
	}

}
