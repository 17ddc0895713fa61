/*
 * Starts a number-range fetch as a background job the user can see. It then queues a UI job that
 * gives keyboard focus back to the record list view, if one is open. Both jobs share the session's
 * scheduling rule, so the focus step cannot run while the fetch holds that rule.
 */
package rs.cynelin.expedit.cclient.gui.commands.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.cclient.jobs.FetchSoapNumberRangeJob;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;

/**
 * Handler for request number ranges from the SOAP server.
 * 
 */
public class SoapRangeRequestHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Handler ID.
	 */
	public static final String ID = SoapRangeRequestHandler.class.getSimpleName();

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		final Job job = new FetchSoapNumberRangeJob(true);
		
		// As a user job at interactive priority, the fetch shows its progress to the user.
		job.setUser(true);
		job.setSystem(false);
		job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
		job.setPriority(Job.INTERACTIVE);
		job.schedule();
		
		Job job2 = new UIJob("") { //$NON-NLS-1$
			
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					// A missing view, or any exception while focusing, is ignored, and the command
					// still returns OK.
					AbstractRecordListView<?> view = WorkbenchUtils.findListView();
					
					if (view != null) {
						view.setFocus();
					}
				}
				catch (Exception ignored) {}
				
				return Status.OK_STATUS;
			}
		};
		job2.setUser(false);
		job2.setSystem(false);
		job2.setRule(SessionDataProvider.getInstance().getSchedulingRule());
		job2.setPriority(Job.DECORATE);
		job2.schedule();

		return Status.OK_STATUS;
	}
	
}
