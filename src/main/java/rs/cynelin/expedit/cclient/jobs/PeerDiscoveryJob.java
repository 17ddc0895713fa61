/*
 * Periodically records network peers for the logged-in user: when network mode is on and a peer
 * discovery service with a positive group exists, every discovered peer that reports a MAC address
 * is stored with its IP address through DBDirect. The job reschedules itself, so one schedule call
 * starts a loop that ends only when network mode is off, shutdown is in progress, or the monitor
 * is canceled.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.UserProfile;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.exchange.peer.Peer;
import rs.cynelin.expedit.exchange.peer.PeerDiscovery;

public class PeerDiscoveryJob extends Job {

	private static final int RESCHEDULE_TIME_MINUTES = 10;
	
	public PeerDiscoveryJob() {
		super("");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Both cancel exits return without rescheduling, so turning network mode off stops the
		// loop for good.
		if(!AppConfiguration.getInstance().isNetworkMode()) {
			return Status.CANCEL_STATUS;
		}
		if(SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}
		if(SessionDataProvider.isSessionDataProviderCreated() && SessionDataProvider.getInstance().isUserLoggedIn()) {
			try {
				PeerDiscovery service = SessionDataProvider.getInstance().getPeerDiscoveryService();
				// A group of zero or less means no discovery group, so nothing is stored on this
				// run, but the finally block still reschedules.
				if(service != null && service.getGroup() > 0) {
					UserProfile userProfile = SessionDataProvider.getInstance().getDataProvider().getUserProfile();
					Peer[] peers = service.getPeers();
					if(peers != null) {
						for(Peer peer : peers) {
							String macAddress = peer.getMacAddress();
							// Peers without a MAC address are skipped because the MAC address is
							// what each stored row is keyed by.
							if(macAddress != null) {
								String ipAddress = peer.getInetAddress().getHostAddress();
								DBDirect.getInstance().insertPeerInformation(userProfile, macAddress, ipAddress);
							}
						}
					}
				}
			} catch (Exception e) {
				AppUtils.getLogger().logError(e.getMessage(), true);
			} finally {
				if(!monitor.isCanceled()) {
					if(AppConfiguration.getInstance().isDebugMode()) {
						// The finally block reschedules even after an exception, so a failed pass
						// retries on the normal interval; 10 minutes gives 10 * 60 * 1000 = 600000
						// ms.
						schedule(10 * 1000L);//ten seconds
					} else {
						schedule((long)RESCHEDULE_TIME_MINUTES * 60 * 1000);
					}
				}
			}
		} else {
			// Without a session or login the job polls once a minute until a user logs in.
			schedule(60000L);//one minute
		}
		return Status.OK_STATUS;
	}

}
