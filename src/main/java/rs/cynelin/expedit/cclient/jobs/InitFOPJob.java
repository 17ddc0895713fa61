/*
 * Background job that loads the print engine through PrintJobManager.initialize() once a user is
 * logged in, then records the default printer in AppUtils. It polls by rescheduling itself: every
 * 200 ms until the session provider exists and every 500 ms until someone logs in. The FOP-loaded
 * flag in SessionDataProvider makes later runs return at once. A failed initialization only queues
 * a warning; the job still picks a printer and sets the flag.
 */
package rs.cynelin.expedit.cclient.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.print.PrintJobManager;
import rs.cynelin.expedit.common.gui.utils.PrintUtils;

/**
 * Initializes FOP using {@link PrintJobManager#initialize()} call and sets up default printer
 */
public class InitFOPJob extends Job {

	private final String m_jobName;

	public InitFOPJob(final String p_name) {
		super(p_name);
		m_jobName = p_name;
	}

	@Override
	protected IStatus run(final IProgressMonitor p_monitor) {

		if (SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}

		if (!SessionDataProvider.isSessionDataProviderCreated()) {
			schedule(200);
			return Status.OK_STATUS;
		}

		// An earlier run already finished, so nothing is repeated.
		if (SessionDataProvider.getInstance().isFopLoaded()) {
			return Status.OK_STATUS;
		}

		if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
			schedule(500);
			return Status.OK_STATUS;
		}

		try {
			p_monitor.beginTask(m_jobName, IProgressMonitor.UNKNOWN);
			boolean l_initResult = PrintJobManager.initialize();
			if (!l_initResult) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.InitFOPJob_0);
					}
				});
			}

			// With no default printer but at least one installed printer, the default printer is
			// left as it was and no warning appears.
			PrinterData defaultPD = PrintUtils.getDefaultPrinterData();
			if (defaultPD == null) {
				// no default printer
				PrinterData[] printerList = PrintUtils.getPrintersList();
				// Only an empty printer list marks printers unavailable, clears the default
				// printer and queues a warning on the UI thread.
				if (printerList.length == 0) {
					// truly - no printers available
					SessionDataProvider.getInstance().setPrintersAvailable(false);
					AppUtils.setDefaultPrinter(null);
					if (!SessionDataProvider.getInstance().hasPrintersAvailable()) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openWarning(Display.getDefault().getActiveShell(), AppUtils.APPLICATION_TITLE, Messages.Error_NoPrintersAvailable);
							}
						});
					}
				}
			} else {
				// set default printer
				AppUtils.setDefaultPrinter(defaultPD.name);
			}

			// Set even after a failed initialize, so later runs will not try it again.
			SessionDataProvider.getInstance().setFopLoaded(true);
		} finally {
			p_monitor.done();
		}

		return Status.OK_STATUS;
	}

}
