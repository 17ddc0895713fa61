package rs.cynelin.expedit.cclient.communication;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.cclient.gui.views.AbstractLoginView;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.ILoginView;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;

/**
 * Shows the login view's old-version warning and offers, once per run, to install the newer version the server
 * declared, through the p2 update command.
 */
public class NewVersionQuestionJob extends Job
{
    private final String m_declaredVersionStr;

    public NewVersionQuestionJob(String p_jobName, String p_declaredVersionStr)
    {
        super(p_jobName);
        m_declaredVersionStr = p_declaredVersionStr;
    }

    @Override
    protected IStatus run(IProgressMonitor p_monitor)
    {
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                // the login view (BA) warns of the old version while the newer one is declared
                final IWorkbenchPart loginView = PartManager.getInstance().getWorkbenchPart(AbstractLoginView.ID());
                if (loginView instanceof ILoginView)
                {
                    ((ILoginView) loginView).showOldVersionWarningLabel();
                }
            }
        });
        if (ProfilesRequestHandler.UPDATE_QUESTION_OPENED)
        {
            return Status.OK_STATUS;
        }
        ProfilesRequestHandler.UPDATE_QUESTION_OPENED = true;
        Display.getDefault().asyncExec(new Runnable()
        {
            @Override
            public void run()
            {
                if (PlatformUI.getWorkbench().isClosing() || !MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
                    AppUtils.APPLICATION_TITLE, String.format(Messages.NewVersionQuestionJob_0, m_declaredVersionStr)))
                {
                    return;
                }
                try
                {
                    PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(GUIUtils.UPDATE_COMMAND_ID, null);
                }
                catch (Exception e)
                {
                    AppUtils.getLogger().logException(e);
                }
            }
        });
        return Status.OK_STATUS;
    }
}
