package rs.cynelin.expedit.common.gui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * The main window: title, size of the configured GUI format, menu bar, cool bar and status line.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{
    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer p_configurer)
    {
        super(p_configurer);
    }

    @Override
    public void preWindowOpen()
    {
        final IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        final EGUIFormat guiFormat = AppConfiguration.getInstance().getGuiFormat();
        configurer.setInitialSize(new Point(guiFormat.getMinWidth(), guiFormat.getMinHeight()));
        configurer.setTitle(AppUtils.APPLICATION_TITLE);
        configurer.setShowMenuBar(true);
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
    }

    @Override
    public void postWindowCreate()
    {
        final EGUIFormat guiFormat = AppConfiguration.getInstance().getGuiFormat();
        getWindowConfigurer().getWindow().getShell().setMinimumSize(guiFormat.getMinWidth(), guiFormat.getMinHeight());
    }

    @Override
    public void postWindowClose()
    {
        // UI jobs already queued on the display run now and end, the workbench being closed; the advisor's
        // postShutdown waits for all jobs on this thread and could not run them any more
        while (Display.getCurrent().readAndDispatch())
        {
        }
    }
}
