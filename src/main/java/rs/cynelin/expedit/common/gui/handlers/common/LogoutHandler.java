/*
 * Handles the logout command: reads two boolean parameters, optionally asks the user to confirm,
 * ends the session and, unless the program is shutting down, lets the part manager react to the
 * changed session. A parameter that is absent or not "true" (case ignored) counts as false, so a
 * plain call is interactive and not a shutdown. Every path returns null.
 */
package rs.cynelin.expedit.common.gui.handlers.common;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.PartManager;

/**
 * Logs the user out (after asking, unless called non-interactively) and returns to the login perspective,
 * except when the program is shutting down.
 */
public class LogoutHandler extends AbstractHandler
{
    public static final String ID = LogoutHandler.class.getSimpleName();
    private static final String PARAM_NON_INTERACTIVE = "nonInteractiveCall";
    private static final String PARAM_SHUTDOWN = "shutdownCall";

    @Override
    public Object execute(ExecutionEvent p_event) throws ExecutionException
    {
        final boolean nonInteractive = Boolean.parseBoolean(p_event.getParameter(PARAM_NON_INTERACTIVE));
        final boolean shutdown = Boolean.parseBoolean(p_event.getParameter(PARAM_SHUTDOWN));
        // Answering no to the question returns before logOut, leaving the session as it was.
        if (!nonInteractive && !MessageDialog.openQuestion(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.LogoutHandler_0))
        {
            return null;
        }
        SessionDataProvider.getInstance().logOut();
        if (!shutdown)
        {
            PartManager.getInstance().handleSessionChanged();
        }
        return null;
    }
}
