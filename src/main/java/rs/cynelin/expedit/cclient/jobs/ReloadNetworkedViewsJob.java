/*
 * Polls every 5 seconds in network mode for shipment and customer changes made remotely, then
 * refreshes the UI on the display thread. After each reload it checks the data source error flag:
 * on error it shows a blocking error dialog and then closes the workbench; otherwise it refreshes
 * the record viewers and notifies the global listeners for Shipment and Customer. The loop stops
 * only on shutdown, when network mode is off, or when the monitor is canceled.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.Customer;
import e10.Shipment;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;

public class ReloadNetworkedViewsJob extends Job {

	private static final int RESCHEDULE_TIME_SECONDS = 5;
	
	public ReloadNetworkedViewsJob() {
		super("");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}
		if(!AppConfiguration.getInstance().isNetworkMode()) {
			return Status.CANCEL_STATUS;
		}
		// There is no catch block, so an exception from a reload propagates out of run, but the
		// finally block still reschedules the next poll.
		try {
			if(SessionDataProvider.isSessionDataProviderCreated() && SessionDataProvider.getInstance().isUserLoggedIn()) {
				SessionDataProvider.getInstance().getDataProvider().getDBHandlerShipment().reloadIfChangedRemotely();
				SessionDataProvider.getInstance().getDataProvider().getDBHandlerCustomer().reloadIfChangedRemotely();
				if(DataSourceManager.getDataSource().isDataSourceErrorOccured()) {
					final Display display = Display.getDefault();
					// syncExec blocks this job until the user dismisses the dialog, so the
					// workbench close is queued only after the message has been seen.
					display.syncExec( new Runnable () {
						public void run () {
							MessageDialog.openError(display.getActiveShell(), ELogEntryType.ERROR.getTypeLabel(), Messages.ErrorConnectingToLocalServer);
							// closed after this job returns: the shutdown waits for all jobs
							display.asyncExec(() -> PlatformUI.getWorkbench().close());
						}
					});
				} else {
					// asyncExec keeps this worker thread from waiting on the UI; viewers are
					// refreshed before the Shipment and Customer listeners are informed, in that
					// order.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							PartManager.getInstance().refreshRecordViewers();
							GlobalListenersManager.getInstance().informListeners(Shipment.class);
							GlobalListenersManager.getInstance().informListeners(Customer.class);
						}
					});
				}
			}
		} finally {
			if(!monitor.isCanceled()) {
				// 5 seconds gives 5 * 1000 = 5000 ms between polls.
				schedule((long)RESCHEDULE_TIME_SECONDS * 1000);
			}
		}
		return Status.OK_STATUS;
	}

}
