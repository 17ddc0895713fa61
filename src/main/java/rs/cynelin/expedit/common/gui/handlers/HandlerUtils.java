/*
 * Builds a ParameterizedCommand from a command id and string parameters through the workbench
 * command service, then runs it through the handler service, either at once or queued on the UI
 * thread. Both paths go through one private execute step that logs any exception and returns null,
 * so a caller cannot tell a failed command from one whose handler returned null.
 */
package rs.cynelin.expedit.common.gui.handlers;

import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.common.AppUtils;

/**
 * Runs a workbench command with parameters.
 */
public class HandlerUtils
{
    public HandlerUtils()
    {
    }

    /**
     * Executes the command with the parameters; asynchronously (later, on the UI thread, result null) when
     * asked. Errors are logged.
     */
    public Object callParameterizedCommand(String p_commandId, Map<String, String> p_parameters, boolean p_async)
    {
        final ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
        final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
        final ParameterizedCommand command = ParameterizedCommand.generateCommand(commandService.getCommand(p_commandId), p_parameters);
        if (p_async)
        {
            // asyncExec queues the runnable and returns at once, so the command's result is never
            // seen here, hence the null below.
            Display.getDefault().asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    execute(handlerService, command);
                }
            });
            return null;
        }
        return execute(handlerService, command);
    }

    private static Object execute(IHandlerService p_handlerService, ParameterizedCommand p_command)
    {
        try
        {
            // Null is passed as the triggering event, so handlers get no SWT event.
            return p_handlerService.executeCommand(p_command, null);
        }
        catch (Exception e)
        {
            AppUtils.getLogger().logException(e);
            return null;
        }
    }
}
