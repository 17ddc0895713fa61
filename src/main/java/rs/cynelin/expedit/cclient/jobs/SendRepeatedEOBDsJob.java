/*
 * Resends stored end-of-day reports that the server has not yet confirmed, once every 15 minutes
 * while an internet connection is available. For each unconfirmed UID it loads the stored report
 * copy, wraps it in an EOBD_REPEAT request, sends it quietly, and on an OK response marks the row
 * as delivered and confirmed. If at least one report was confirmed and a user is logged in, the
 * EOBD handler is reloaded so views see the new state.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.AbstractRecordType;
import e10.EndOfTheDayReport;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerEOBD;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class SendRepeatedEOBDsJob extends Job {

	public SendRepeatedEOBDsJob() {
		super("");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		if(SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}
		// Before the session exists the job retries after 300 ms instead of waiting the full
		// interval.
		if(!SessionDataProvider.isSessionDataProviderCreated()) {
			schedule(300);
			return Status.OK_STATUS;
		}
		try {
			if(ProxySettings.getInstance().hasInternetConnection()) {
				List<Integer> UIDs = DBDirect.getInstance().getUnconfirmedEOBDsUIDs(2 * 12);
				// An empty list skips the progress task entirely; monitor.done in finally still
				// runs.
				if(UIDs.size() > 0) {
					monitor.beginTask("", IProgressMonitor.UNKNOWN);
					boolean anyChanges = false;
					for(int uid : UIDs) {
						EndOfTheDayReport reportCopy = DBHandlerEOBD.getStoredCopyReport(uid);
						String request = CommunicationDataManager.prepareRequest(ECommunicationActionCode.EOBD_REPEAT, reportCopy);
						AbstractRecordType record = CommunicationUtils.manageRequestQuiet(request);
						// A failed report only logs a warning and the loop moves on to the next
						// UID, so one rejected report does not block the others; it stays
						// unconfirmed and is picked up again on the next run.
						if(CommunicationUtils.isResponseOK(record)) {
							DBDirect.getInstance().executeUpdate("UPDATE EOBDReport SET deliveredToServer=true, serverConfirmed=true WHERE UID="+uid);
							anyChanges = true;
						} else {
							AppUtils.getLogger().logWarning("Cannot send repeated EOBD for: "+reportCopy.getUserProfile().getUniqueServerUID()
									+", print timestamp "+reportCopy.getPrintTimestamp()
									+", number of parcels "+ reportCopy.getNumberOfParcelsValid(), true);
							if(AppConfiguration.getInstance().isDebugMode()) {
								System.err.println("CANNOT SEND EOBDs, WILL TRY LATER");
							}
						}
					}
					// The reload is done once after the loop rather than per report, and only when
					// something changed.
					if(anyChanges) {
						if(SessionDataProvider.getInstance().isUserLoggedIn()) {
							SessionDataProvider.getInstance().getDataProvider().getDBHandlerEOBD().reload();
						}
					}
				}
			}
		} catch (Exception e) {
			AppUtils.getLogger().logError("ERROR [SREOBDJ01]: "+e.getMessage(), true);
		} finally {
			monitor.done();
			// Rescheduling is unconditional here, even after an exception or cancellation: 15 * 60
			// * 1000 = 900000 ms.
			schedule(15 * 60 * 1000L);
		}
		return Status.OK_STATUS;
	}

}
