/*
 * Background Eclipse job that gets remote profile and TRK updates from ProfilesRequestHandler and
 * reports them on the UI thread. run() first waits for shutdown and session readiness. It then
 * posts a Runnable to the display thread that gets the update list (pairs of action code and user
 * id/text) and either shows a summary to the current user or hands the list to the login view. A
 * second UI task restores focus to the active part. Jobs not triggered by the user reschedule
 * themselves: hourly while someone is logged in, every 30 minutes otherwise.
 */
package rs.cynelin.expedit.cclient.jobs;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.cclient.communication.ProfilesRequestHandler;
import rs.cynelin.expedit.cclient.gui.views.AbstractLoginView;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;

/**
 * Fetches server updates for profiles:
 * - TRK updates
 * - server profiles changes
 */
public class FetchServerUpdatesJob extends Job {

	final private String m_jobName;
	/**
	 * When false the job is periodic and reschedules itself in the finally block; only when true
	 * does the current-user path show messages.
	 */
	final private boolean m_userTrigerred;
	/**
	 * Selects reporting to the logged-in user (true) or to the login view (false); when false the
	 * job waits while any user is logged in.
	 */
	final private boolean m_currentUserOnly;

	public FetchServerUpdatesJob(final String p_name, boolean p_userTrigerred, boolean p_currentUserOnly) {
		super(p_name);
		m_jobName = p_name;
		m_userTrigerred = p_userTrigerred;
		m_currentUserOnly = p_currentUserOnly;
	}

	@Override
	protected IStatus run(final IProgressMonitor p_monitor) {

		if (SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}

		// The session provider is not ready yet, so the job retries in 300 ms and reports OK
		// instead of an error.
		if (!SessionDataProvider.isSessionDataProviderCreated()) {
			schedule(300);
			return Status.OK_STATUS;
		}

		// The all-users fetch runs only while nobody is logged in; otherwise it polls again every
		// 3 s.
		if (!m_currentUserOnly && SessionDataProvider.getInstance().isUserLoggedIn()) {
			schedule(3000);
			return Status.OK_STATUS;
		}

		try {
			p_monitor.beginTask(m_jobName, IProgressMonitor.UNKNOWN);

			// The handler call and all message display run on the SWT UI thread, so run() returns
			// before they finish.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Set once a summary message is shown, so the per-user TRK lines at the end
					// are not shown a second time.
					boolean lMessagesDisplayed = false;
					List<Pair<ECommunicationActionCode, Pair<Integer, String>>> l_updateInfo = ProfilesRequestHandler.handleRemoteProfilesUpdate(m_userTrigerred, m_currentUserOnly);
					// A null result means nothing to report; the focus restore still runs from the
					// finally block.
					if (l_updateInfo == null) {
						return;
					}

					if (m_currentUserOnly) {
						// log info to log panel only when it is user triggered (in other case - we will annoy the user)
						if (m_userTrigerred) {
							if (SessionDataProvider.isShutdownInProgress()) {
								return;
							}
							if (l_updateInfo.size() > 0) {
								boolean l_any_profile_changes = false;
								boolean l_any_trk_changes = false;
								StringBuffer l_sb = new StringBuffer(Messages.ProfilesView_47).append(":\n"); 
								// Profile entries are listed first and TRK entries in a second
								// pass, but numbers come from the position in the full list, so
								// for [TRK, PROFILE] the profile line reads "2." and the TRK line
								// "1.".
								for (int i = 0; i < l_updateInfo.size(); i++) {
									Pair<Integer, String> l_items = l_updateInfo.get(i).getRight();

									if (ECommunicationActionCode.PROFILE.equals(l_updateInfo.get(i).getLeft())) {
										l_sb.append(String.format("\n%d. %s", i + 1, l_items.getRight()));
										l_any_profile_changes = true;
									}
								}
								
								if (l_any_profile_changes) {
									l_sb.append("\n").append("(").append(Messages.FetchServerUpdatesJob_2).append(")");
								}
								
								// TRK info
								for (int i = 0; i < l_updateInfo.size(); i++) {
									Pair<Integer, String> l_items = l_updateInfo.get(i).getRight();

									if (ECommunicationActionCode.TRK_RESPONSE.equals(l_updateInfo.get(i).getLeft())) {
										l_sb.append(String.format("\n%d. %s", i + 1, l_items.getRight()));
										l_any_trk_changes = true;
									}
								}

								// any changes in profile or number of remote TRK updates - notify user
								boolean l_any_changes = (l_any_profile_changes || l_any_trk_changes);
								// If the list has entries but none is PROFILE or TRK_RESPONSE, the
								// "no updates" message is shown instead of an empty header.
								lMessagesDisplayed = true;
								GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, l_any_changes ? l_sb.toString() : Messages.ProfilesView_55);
							} else {
								// no remote items to display...							
								lMessagesDisplayed = true;
								GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, Messages.ProfilesView_55);
							}
						}
					} else {
						AbstractLoginView l_logInView = ((AbstractLoginView) PartManager.getInstance().getWorkbenchPart(AbstractLoginView.ID()));
						if (l_logInView != null) {
							l_logInView.displayMessages(l_updateInfo, m_userTrigerred);
						}
					}
					
					// Texts of TRK responses whose user id matches the logged-in user's UID are
					// joined with line breaks and shown only if no summary appeared earlier in
					// this run.
					if (SessionDataProvider.getInstance().isUserLoggedIn()) {
						int lCurrentlyLoggedUserId = SessionDataProvider.getInstance().getDataProvider().getUserProfile().getUID();
						StringBuffer l_log_buffer = new StringBuffer();
						for (Pair<ECommunicationActionCode, Pair<Integer, String>> lUpdatePerUserItem : l_updateInfo) {
							if (ECommunicationActionCode.TRK_RESPONSE.equals(lUpdatePerUserItem.getLeft())) {
								if (lUpdatePerUserItem.getRight().getLeft() == lCurrentlyLoggedUserId) {
									l_log_buffer.append(lUpdatePerUserItem.getRight().getRight()).append('\n');
								}
							}
						}
						if (l_log_buffer.length() > 0 ) {
							// drop the trailing line break
							l_log_buffer.setLength(l_log_buffer.length() - 1);							
							if (!lMessagesDisplayed) {
								// display log info line RIGHT to expedition client - to not annoy user by warning popup
								GUIUtils.asyncDisplayMessage(ELogEntryType.INFO, l_log_buffer.toString());
							}
						}
					}
				}
			});
		} finally {
			// Because this sits in finally, periodic jobs reschedule even when posting the UI task
			// fails; the login state at this moment picks the delay.
			if (!m_userTrigerred) {
				if (SessionDataProvider.getInstance().isUserLoggedIn()) {
					schedule(1 * 60 * 60 * 1000); // 1 h
				} else {
					schedule(30 * 60 * 1000); // 30 min
				}
			}
			
			// Queued after the update task, so focus returns to the active part once messages are
			// posted, unless the workbench is closing.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!PlatformUI.getWorkbench().isClosing()) {
						IWorkbenchPart l_activePart = PartManager.getInstance().getActivePart();
						if (l_activePart != null) {
							l_activePart.setFocus();
						}
					}
				}
			});

			p_monitor.done();
		}

		return Status.OK_STATUS;
	}

}
