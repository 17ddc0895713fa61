/*
 * Eclipse command handler that starts a background check for server updates when the proxy
 * settings report an internet connection. In that case it builds a FetchServerUpdatesJob, sets its
 * visibility, scheduling rule and priority, and schedules it. Otherwise it tells the user in a
 * modal information dialog that no connection is available.
 */
package rs.cynelin.expedit.cclient.gui.commands.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.cclient.gui.i18n.Messages;
import rs.cynelin.expedit.cclient.jobs.FetchServerUpdatesJob;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.types.EConnectivityType;

/**
 * Handles checking of the server updates.
 * 
 */
public class CheckServerUpdatesHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Handler ID.
	 */
	public static final String ID = CheckServerUpdatesHandler.class.getSimpleName();

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {

		ProxySettings proxySettings = ProxySettings.getInstance();
		
		if (proxySettings.hasInternetConnection()) {
			FetchServerUpdatesJob fetchServerUpdatesJob = new FetchServerUpdatesJob(Messages.CheckServerUpdatesHandler_0, true, true);
			// The job is neither a user job nor a system job, so no progress dialog opens but the
			// job still appears in progress views.
			fetchServerUpdatesJob.setUser(false);
			fetchServerUpdatesJob.setSystem(false);
			// Sharing the session scheduling rule stops this job from running at the same time as
			// other jobs that hold that rule.
			fetchServerUpdatesJob.setRule(SessionDataProvider.getInstance().getSchedulingRule());
			fetchServerUpdatesJob.setPriority(Job.LONG);
			fetchServerUpdatesJob.schedule();
		}
		else {
			
			// The message is formatted with the label of the NONE connectivity type and is
			// parented to the active shell.
			MessageDialog.openInformation(
					Display.getDefault().getActiveShell(), 
					AppUtils.APPLICATION_TITLE, 
					String.format(Messages.CheckServerUpdatesHandler_1, 
							EConnectivityType.NONE.getLabelText()));			
		}
		
		return Boolean.TRUE;
	}

}
