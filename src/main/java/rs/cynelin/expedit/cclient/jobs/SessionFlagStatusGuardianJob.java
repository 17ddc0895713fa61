/*
 * Keeps the user's pool of tracking numbers topped up when automatic range assignment is enabled.
 * Each run compares the available count with a warning level and, if a new range is needed and the
 * profile does not already hold enough numbers, schedules a FetchSoapNumberRangeJob and a UI job
 * that refreshes the record list view. All three jobs use the session scheduling rule, so they do
 * not run at the same time as each other or as other jobs using that rule. The job reschedules
 * itself at an interval it adapts to connection health.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.UserProfile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.utils.ResourcesHelper;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerTRKSeries;

public class SessionFlagStatusGuardianJob extends Job {
	
	private static final int RESCHEDULE_TIME_SECONDS_REPEATED_FAILURES = 120; //2 minutes
	private static final int REPEATED_ATTEMPT_FAILURES = 5;
	
	/**
	 * This interval is static and changed at run time, so it is shared by all instances and keeps
	 * its last value across runs until a range is needed again.
	 */
	private static int RESCHEDULE_TIME_SECONDS = 5; //Five seconds

	public SessionFlagStatusGuardianJob() {
		super(""); //$NON-NLS-1$
		setUser(false);
		setSystem(true);
		// The constructor calls SessionDataProvider.getInstance(), so it must only be created
		// after the session data provider exists.
		setRule(SessionDataProvider.getInstance().getSchedulingRule());
		setPriority(Job.LONG);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(SessionDataProvider.isShutdownInProgress()) { 
			return Status.CANCEL_STATUS;
		}
		// When nobody is logged in the job waits for the current interval and checks again without
		// touching the number ranges.
		if(!SessionDataProvider.getInstance().isUserLoggedIn()) {
			schedule(RESCHEDULE_TIME_SECONDS * 1000);
			return Status.OK_STATUS;
		}
		try {
			if(SessionDataProvider.isSessionDataProviderCreated() && SessionDataProvider.getInstance().isUserLoggedIn()) {
				UserProfile userProfile = DataProvider.getInstance().getUserProfile();
				if(userProfile.getAutoNumberRangesAsignmentEnabled()) {
					int allowedNumbersCount = ResourcesHelper.getSoapMaxAllowedNumbersCount();
					DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
					DBHandlerTRKSeries dbHandlerTrackingSeries = dataProvider.getDBHandlerTrackingSeries();
					int[] availableNumbers = dbHandlerTrackingSeries.getAvailableNumbersCount();
					// Index 0 of the returned array is the available count used for every decision
					// below.
					boolean newRangeNeeded = (availableNumbers[0] <= 0);
					if(!newRangeNeeded) {
						int warningNumbersLevel = dbHandlerTrackingSeries.getWarningNumbersLevel();
						// The warning level is capped at the maximum one request may fetch; with
						// an allowed count of 500 and a warning level of 800, the level becomes
						// 500, so 450 available numbers triggers a fetch.
						if(warningNumbersLevel > allowedNumbersCount) {
							warningNumbersLevel = allowedNumbersCount;
						}
						newRangeNeeded |= availableNumbers[0] <= warningNumbersLevel;
					}
					if(newRangeNeeded) {
						DBDirect dbDirect = DBDirect.getInstance();
						int availableNumbersForProfile = dbDirect.getAvailableNumbersForProfile(dataProvider.getUserProfile());
						// If the profile already holds at least the allowed count, no fetch is
						// made; for example 600 available against 500 allowed cancels the request.
						if(availableNumbersForProfile >= allowedNumbersCount) {
							newRangeNeeded = false;
						}
					}
					if(newRangeNeeded) {
						Job fetchJob = new FetchSoapNumberRangeJob(false);
						fetchJob.setUser(false);
						fetchJob.setSystem(false);
						fetchJob.setRule(SessionDataProvider.getInstance().getSchedulingRule());
						fetchJob.setPriority(Job.LONG);
						fetchJob.schedule();
						// After 5 or more failed SOAP attempts the interval grows to 120 seconds;
						// otherwise it is 5 seconds when both the internet connection and the
						// server are up and 60 seconds when either is down.
						if(SessionDataProvider.getInstance().getSoapRequestAttemptFailureCount() >= REPEATED_ATTEMPT_FAILURES) {
							RESCHEDULE_TIME_SECONDS = RESCHEDULE_TIME_SECONDS_REPEATED_FAILURES;
						} else {
							boolean connectionAvailable = ProxySettings.getInstance().hasInternetConnection() && CommunicationUtils.SERVER_CONNECTION_ALIVE;
							RESCHEDULE_TIME_SECONDS = connectionAvailable ? 5: 60; 
						}
						UIJob refreshJob = new UIJob("") { //$NON-NLS-1$
							public IStatus runInUIThread(IProgressMonitor progressMonitor) {
								try {
									AbstractRecordListView<?> view = WorkbenchUtils.findListView();
									if(view != null) {
										view.refresh();
									}
								} catch(Exception ex) {//do nothing
								}
								return Status.OK_STATUS;
							}
						};
						refreshJob.setUser(false);
						refreshJob.setSystem(false);
						refreshJob.setRule(SessionDataProvider.getInstance().getSchedulingRule());
						refreshJob.setPriority(Job.DECORATE);
						refreshJob.schedule();
					}
				} 
			}
		} finally {
			if(!monitor.isCanceled()) {
				// The interval is read after it may have been changed above, so a new value
				// applies from this reschedule on.
				schedule(RESCHEDULE_TIME_SECONDS * 1000);
			}
		}
		return Status.OK_STATUS;
	}

}
