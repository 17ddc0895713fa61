package rs.cynelin.expedit.common.gui.utils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;

/**
 * GUI helpers: message pop-ups, progress operations, control visibility and fonts, and the perspectives
 * the program opens before and after login.
 */
public class GUIUtils
{
    /** the update command of the p2 update plug-in */
    public static final String UPDATE_COMMAND_ID = "org.eclipselabs.p2.rcpupdate.update";

    public static String INITIAL_SYSTEM_PERSPECTIVE_ID;
    public static String INITIAL_USER_PERSPECTIVE_ID;

    public static void setInitialSystemPerspectiveID(String p_perspectiveId)
    {
        INITIAL_SYSTEM_PERSPECTIVE_ID = p_perspectiveId;
    }

    public static void setInitialUserPerspectiveID(String p_perspectiveId)
    {
        INITIAL_USER_PERSPECTIVE_ID = p_perspectiveId;
    }

    public static void asyncDisplayMessage(ELogEntryType p_type, String p_message)
    {
        asyncDisplayMessage(p_type, p_type.getTypeLabel(), p_message);
    }

    /**
     * Opens a message dialog of the entry type later, on the UI thread.
     */
    public static void asyncDisplayMessage(final ELogEntryType p_type, final String p_title, final String p_message)
    {
        final int kind;
        switch (p_type)
        {
            case ERROR:
                kind = MessageDialog.ERROR;
                break;
            case WARNING:
                kind = MessageDialog.WARNING;
                break;
            default:
                kind = MessageDialog.INFORMATION;
                break;
        }
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                MessageDialog.open(kind, display.getActiveShell(), p_title, p_message, SWT.NONE);
            }
        });
    }

    /**
     * Runs the operation in a progress dialog on the UI thread, or with no progress shown off it.
     */
    public static void runOperation(IRunnableWithProgress p_runnable)
    {
        final Display display = Display.getCurrent();
        try
        {
            if (display != null)
            {
                new ProgressMonitorDialog(display.getActiveShell()).run(false, true, p_runnable);
            }
            else
            {
                p_runnable.run(new NullProgressMonitor());
            }
        }
        catch (InvocationTargetException e)
        {
            AppUtils.getLogger().logException(e.getCause());
        }
        catch (InterruptedException e)
        {
            AppUtils.getLogger().logInfo(e.getMessage(), true);
        }
    }

    /**
     * Shows or hides the control and excludes a hidden one from its parent's grid layout.
     */
    public static void setControlVisible(Control p_control, boolean p_visible)
    {
        if (!(p_control.getLayoutData() instanceof GridData))
        {
            p_control.setLayoutData(new GridData());
        }
        ((GridData) p_control.getLayoutData()).exclude = !p_visible;
        p_control.setVisible(p_visible);
        p_control.getParent().layout(true);
    }

    public static void setEnabledRecursive(Composite p_composite, boolean p_enabled)
    {
        for (final Control child : p_composite.getChildren())
        {
            if (child instanceof Composite)
            {
                setEnabledRecursive((Composite) child, p_enabled);
            }
            child.setEnabled(p_enabled);
        }
    }

    public static void setFontBold(Control p_control)
    {
        final FontDescriptor bold = FontDescriptor.createFrom(p_control.getFont()).setStyle(SWT.BOLD);
        p_control.setFont(JFaceResources.getResources(p_control.getDisplay()).create(bold));
    }

    /**
     * Closes the workbench from WorkbenchAdvisor.preStartup. The e4 workbench has no presentation engine yet
     * then: close() shuts the workbench down and marks it closing, then fails on the missing engine; the start
     * sees the closing workbench and stops.
     */
    public static void closeStartingWorkbench()
    {
        try
        {
            PlatformUI.getWorkbench().close();
        }
        catch (NullPointerException e)
        {
            AppUtils.getLogger().logInfo("Start stopped.", true);
        }
    }

    /**
     * An update may be installed when the program runs installed (not from a development launch) and the
     * update command is there.
     */
    public static boolean isAllowedToInstallUpdate()
    {
        if (!PlatformUI.isWorkbenchRunning() || Platform.inDevelopmentMode())
        {
            return false;
        }
        final ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
        final Command command = commandService.getCommand(UPDATE_COMMAND_ID);
        return command.isDefined();
    }
}
