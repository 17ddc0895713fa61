/*
 * Updates the status bar's connectivity flag once per run: it is true only when proxy settings
 * report an internet connection and the server answers as alive, and false otherwise. The job does
 * not reschedule itself, so every check needs a separate schedule call.
 */
package rs.cynelin.expedit.cclient.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.gui.statusBarContribution.InternetAccessInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.network.ProxySettings;

public class SimpleInternetConnectivityCheckJob extends Job {

	public SimpleInternetConnectivityCheckJob() {
		super("");
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		ProxySettings proxySettings = ProxySettings.getInstance();
		// Without an internet connection the server is not contacted, so the flag is set to false
		// right away.
		if(proxySettings.hasInternetConnection()) {
			InternetAccessInfoStatusLineContributionItem.NET_CONNECTIVITY_AVAILABLE = CommunicationUtils.isServerAlive();
		} else {
			InternetAccessInfoStatusLineContributionItem.NET_CONNECTIVITY_AVAILABLE = false;
		}
		return Status.OK_STATUS;
	}

}
