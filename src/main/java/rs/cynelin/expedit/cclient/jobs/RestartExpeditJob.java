/*
 * Restarts the workbench once a day, inside a window that starts at 4:55 local time and lasts 59
 * minutes. The job polls every 45 minutes. When a poll falls inside the window, it warns a
 * logged-in user, waits 60 seconds, runs the logout command without interaction, and then asks the
 * UI thread to restart. A process that started inside today's window skips the restart and waits
 * 240 minutes.
 */
package rs.cynelin.expedit.cclient.jobs;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import rs.cynelin.expedit.cclient.gui.i18n.Messages;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.LogoutHandler;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;

public class RestartExpeditJob extends Job {

	/**
	 * Set when the class loads. A process started by the 5:00 restart (for example at 5:01) is at
	 * or after the window start, so it does not restart again in a loop.
	 */
	private static final long APP_STARTUP_MILLIS = System.currentTimeMillis();
	
	private static int RESCHEDULE_TIME_MINUTES = 45;
	private static int RESCHEDULE_TIME_MINUTES_LONG = 240;
	private static int RESTART_TIME_WAIT_SECONDS = 60;
	
	public RestartExpeditJob() {
		super("");
		setUser(false);
		setSystem(true);
		// Shares the session scheduling rule, so this job never runs at the same time as other
		// jobs that hold that rule.
		setRule(SessionDataProvider.getInstance().getSchedulingRule());
		setPriority(Job.LONG);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(SessionDataProvider.isShutdownInProgress()) { 
			return Status.CANCEL_STATUS;
		}
		
		Calendar cal = Calendar.getInstance();
		// Seconds and milliseconds keep their current values, so the window starts at 4:55 plus
		// the current seconds.
		cal.set(Calendar.HOUR_OF_DAY, 4);
		cal.set(Calendar.MINUTE, 55);
		long startInterval = cal.getTime().getTime();
		// The 59-minute window is longer than the 45-minute poll, so a steady poll should land
		// inside it once a day.
		cal.add(Calendar.MINUTE, 59);
		long endInterval = cal.getTime().getTime();
		long currentTimeMillis = System.currentTimeMillis();
		if(startInterval <= currentTimeMillis && currentTimeMillis <= endInterval) {
			if(startInterval <= APP_STARTUP_MILLIS) {
				schedule((long)RESCHEDULE_TIME_MINUTES_LONG * 60 * 1000);
				return Status.OK_STATUS;
			}
			try {
				if(SessionDataProvider.isSessionDataProviderCreated() && SessionDataProvider.getInstance().isUserLoggedIn()) {
					String msg = String.format(Messages._MSG_RESTART_WARNING, RESTART_TIME_WAIT_SECONDS);
					GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, ELogEntryType.WARNING.getTypeLabel(), msg);
					// Blocks this job thread for 60 seconds so the user sees the warning before
					// logout.
					Thread.sleep(RESTART_TIME_WAIT_SECONDS * 1000L);
					Map<String,String> params = new HashMap<String,String>();
					params.put("nonInteractiveCall", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					params.put("shutdownCall", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
					IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);
					Command command = commandService.getCommand(LogoutHandler.ID);
					// If no parameterized command is produced, the fallback runs the command by
					// its ID without the parameters.
					ParameterizedCommand parameterizedCommand = ParameterizedCommand.generateCommand(command, params);
					try {
						if (parameterizedCommand != null) {
							handlerService.executeCommand(parameterizedCommand, null);
						} else {
							handlerService.executeCommand(LogoutHandler.ID, null);
						}
					} catch (Exception ex) {
						AppUtils.getLogger().logException(ex);
					}
				}
				// Runs even when nobody is logged in.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						PlatformUI.getWorkbench().restart();												
					}
				});
			} catch (Exception e) {
				AppUtils.getLogger().logException(e);
			} finally {
				if(!monitor.isCanceled()) {
					schedule((long)RESCHEDULE_TIME_MINUTES * 60 * 1000);
				}
			}
		} else {
			schedule((long)RESCHEDULE_TIME_MINUTES * 60 * 1000);
		}
		return Status.OK_STATUS;
	}

}
