/*
 * Background Eclipse job that refreshes the route resolver table from an online CSV file. Each run
 * first checks three conditions and, if one fails, stops or reschedules itself: a shutdown cancels
 * it, a missing session data provider retries in 300 ms, and a lost internet connection retries in
 * 1500 ms. Then init rebuilds the per-customer list of source URLs. For each customer,
 * processSource tries those URLs in order until one replaces the shared RouteResolversDescriptor
 * registry with the CSV rows.
 */
package rs.cynelin.expedit.cclient.jobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.routing.RouteResolversDescriptor;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Fetches route resolvers descriptors from remote resources  
 */

public class FetchRouteResolversDescriptorJob extends Job {
	
	/**
	 * Candidate CSV URLs per customer, in the order they are tried; rebuilt from scratch by init
	 * on every run.
	 */
	private final Map<ECustomer, List<String>> m_updateDescriptors = new HashMap<ECustomer, List<String>>();
	private final Map<Integer, String> m_routeResolverDescriptors = new TreeMap<Integer, String>();
	private final String m_jobName;

	public FetchRouteResolversDescriptorJob(final String p_name) {
		super(p_name);
		m_jobName = p_name;
	}

	/**
	 * Only a workspace configured for CITY_EXPRESS_SERBIA gets a source; otherwise the map stays
	 * empty and run returns right after calling this.
	 */
	private void init() {
		m_updateDescriptors.clear();
		m_routeResolverDescriptors.clear();
		
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
			List<String> urlsList = new ArrayList<String>();
			String httpProtocol = NetworkUtils.getHttpProtocol();
			urlsList.add(httpProtocol + "://shared.updates.example/resources/rs/routes/routeResolvers.csv");
			m_updateDescriptors.put(ECustomer.CITY_EXPRESS_SERBIA, urlsList);
		}
	}

	@Override
	protected IStatus run(final IProgressMonitor p_monitor) {

		if (SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}

		// schedule re-queues this same job, and returning OK ends the current attempt without any
		// error.
		if (!SessionDataProvider.isSessionDataProviderCreated()) {
			schedule(300);
			return Status.OK_STATUS;
		}

		if (!ProxySettings.getInstance().hasInternetConnection()) {
			schedule(1500);
			return Status.OK_STATUS;
		}

		try {
			// beginTask is paired with done in the finally block, so the monitor is closed on the
			// early return as well.
			p_monitor.beginTask(m_jobName, IProgressMonitor.UNKNOWN);
			init();

			if (m_updateDescriptors.size() == 0) {
				return Status.OK_STATUS;
			}

			for (ECustomer lKey : m_updateDescriptors.keySet()) {
				List<String> lProcessedElements = m_updateDescriptors.get(lKey);
				if (lProcessedElements == null) {
					continue;
				}

				boolean lAnySourceReloaded = false;
				for (String lUrl : lProcessedElements) {
					// if source loaded specific source - just break
					if (lAnySourceReloaded = processSource(lUrl)) {
						break;
					}
				}
					
				if (!lAnySourceReloaded) {
					AppUtils.getLogger().logWarning("[FRRDJ001] ROUTE RESOLVERS *NOT* RELOADED FROM ONLINE RESOURCE.", true);
				}
			}
		} finally {
			p_monitor.done();
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Returns true only when the download has more than one line and no exception escapes the
	 * parsing.
	 */
	private boolean processSource(final String p_url) {
		try {
			ECountryCode lDefaultCountryCode = AppConfiguration.getInstance().getDefaultCountryCode();
			
			// The current millisecond timestamp makes every request URL distinct; this assumes
			// p_url has no query string of its own.
			String lUrlWithTimestamp = String.format("%s?ts=%d", p_url, System.currentTimeMillis());
			
			List<String> lResultLines = URLUtils.readURLtoStrings(lUrlWithTimestamp);
			// A body of zero or one line counts as failure and returns before clear, so the
			// existing registry is kept.
			if (lResultLines.size() <= 1) {
				if (AppConfiguration.getInstance().isDebugMode()) {
					String lMsg = String.format("[%s] *** NOT *** RELOADED FROM ONLINE RESOURCE: %s", lDefaultCountryCode.getCountryCodeAbbrev(), p_url);
					AppUtils.getLogger().logDebugInfo(getClass(), "ROUTE RESOLVERS", lMsg);
				}
				return false;				
			}
			
			RouteResolversDescriptor.clear();
			// k starts at 1 to skip the header; for lines ["hdr", "\"A\";\"B\""] one descriptor A
			// → B is stored.
			for (int k = 1; k < lResultLines.size(); k++) {
				String l_line = lResultLines.get(k);
				List<String> l_chunks = StringUtils.splitAsList(l_line, ";", true, true);
				if (l_chunks.size() == 2) {
					// Strips one leading and one trailing double quote from the field.
					String l_xls_group = l_chunks.get(0).replaceAll("^\"|\"$", "");
					String l_publ_group = l_chunks.get(1).replaceAll("^\"|\"$", "");
					RouteResolversDescriptor.putDescriptor(new RouteResolversDescriptor(l_xls_group, l_publ_group));
				} else {
					String l_warn = String.format("[FRRDJ002] [%s - %s] LINE %d. INVALID: %s", lDefaultCountryCode.getCountryCodeAbbrev(), p_url, k + 1,
							(l_line == null ? "NULL" : l_line));
					AppUtils.getLogger().logWarning(l_warn, true);
				}
			}

			if (AppConfiguration.getInstance().isDebugMode()) {
				String lMsg = String.format("[%s] RELOADED FROM ONLINE RESOURCE: %s", lDefaultCountryCode.getCountryCodeAbbrev(), p_url);
				AppUtils.getLogger().logDebugInfo(getClass(), "ROUTE RESOLVERS", lMsg);
			}
			// True even when every data row was invalid, because success depends only on the line
			// count.
			return true;
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
			return false;
		}
	}
	
}
