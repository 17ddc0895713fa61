/*
 * Background Eclipse job that loads shipment value limits per destination country from an online
 * CSV file. The limits are COD in EUR, COD in local currency, insurance in EUR and weight, and
 * they go into the static store in ShipmentValuesLimit. run reschedules itself in these cases:
 * while the session data provider is missing (300 ms), while a user is logged in (3000 ms), and
 * while there is no internet connection (1500 ms). Otherwise it rebuilds the source list in init.
 * processSource reads the URLs for each customer in order until one succeeds. It splits each line
 * into a map keyed by EUNLShipmentValuesLimitField in enum order, then converts the fields to
 * numbers and a country code.
 */
package rs.cynelin.expedit.cclient.jobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.types.ShipmentValuesLimit;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EUNLShipmentValuesLimitField;
import rs.cynelin.expedit.datamodel.types.IUNLField;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Fetches system shipment value limits from remote resources
 */
public class FetchShipmentValuesLimitJob extends Job {

	/**
	 * Candidate CSV URLs per customer, in the order they are tried; refilled on each run by init.
	 */
	private final Map<ECustomer, List<String>> m_updateDescriptors = new HashMap<ECustomer, List<String>>();
	private final String m_jobName;

	public FetchShipmentValuesLimitJob(final String p_name) {
		super(p_name);
		m_jobName = p_name;
	}

	private void init() {
		m_updateDescriptors.clear();
		
		// Only SPS_SLOVAKIA registers sources, two of them: the first is preferred and the second
		// is the fallback; CITY_EXPRESS_SERBIA deliberately gets none.
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
			String httpProtocol = NetworkUtils.getHttpProtocol();
			List<String> urlsList = new ArrayList<String>();
			urlsList.add(String.format("%s://%s", httpProtocol, "primary.updates.example/software/client/shipmentValuesLimit.csv"));
			urlsList.add(String.format("%s://%s", httpProtocol, "shared.updates.example/resources/sk/currencyLimits/shipmentValuesLimit.csv"));
			m_updateDescriptors.put(ECustomer.SPS_SLOVAKIA, urlsList);
		} else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
			// no currency limits
		}
			
	}

	@Override
	protected IStatus run(final IProgressMonitor p_monitor) {

		if (SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}

		if (!SessionDataProvider.isSessionDataProviderCreated()) {
			schedule(300);
			return Status.OK_STATUS;
		}

		// The fetch is deferred while a user session is active, and the check repeats every 3000
		// ms until logout.
		if (SessionDataProvider.getInstance().isUserLoggedIn()) {
			schedule(3000);
			return Status.OK_STATUS;
		}

		if (!ProxySettings.getInstance().hasInternetConnection()) {
			schedule(1500);
			return Status.OK_STATUS;
		}

		try {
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
					AppUtils.getLogger().logWarning("[FSVL001] SHIPMENT VALUES LIMIT *NOT* RELOADED FROM ONLINE RESOURCE.", true);
				}
			}
		} finally {
			p_monitor.done();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Returns false on a body of at most one line or on an exception; otherwise it returns true
	 * after storing every row whose country resolves.
	 */
	private boolean processSource(final String p_url) {
		try {
			String lUrlWithTimestamp = String.format("%s?ts=%d", p_url, System.currentTimeMillis());
			
			List<String> lResultLines = URLUtils.readURLtoStrings(lUrlWithTimestamp);
			// Zero or one line counts as no data, and nothing is stored.
			if (lResultLines.size() <= 1) {
				if (AppConfiguration.getInstance().isDebugMode()) {
					String lMsg = String.format("[%s] *** NOT *** RELOADED FROM ONLINE RESOURCE: %s", AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), p_url);
					AppUtils.getLogger().logDebugInfo(this.getClass(), "SHIPMENT VALUES LIMIT", lMsg);
				}
				return false;
			}

			List<Map<IUNLField, String>> lCurrencyLimits = new ArrayList<Map<IUNLField, String>>();

			for (int i = 0; i < lResultLines.size(); i++) {
				String l_line = lResultLines.get(i);
				List<String> l_chunks = StringUtils.splitAsList(l_line, ";", true, true);
				Map<IUNLField, String> l_limits = new HashMap<IUNLField, String>();
				lCurrencyLimits.add(l_limits);
				int l_pos = 0;
				// Columns are matched to fields by position in the enum's declaration order; a
				// short row logs one warning per missing field and leaves those keys absent.
				for (IUNLField lFieldEnum : EUNLShipmentValuesLimitField.values()) {
					if (l_chunks.size() > l_pos) {
						String l_chunk = l_chunks.get(l_pos++).replaceAll("^\"|\"$", "");
						l_limits.put(lFieldEnum, l_chunk);
					} else {
						String l_warn = String.format("[FSVL002] [%s - %s] LINE %d. INVALID: %s", AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), p_url, i + 1,
								(l_line == null ? "NULL" : l_line));
						AppUtils.getLogger().logWarning(l_warn, true);
					}

				}
			}

			if (lCurrencyLimits.size() > 0) {
				for (Map<IUNLField, String> lLocalLimit : lCurrencyLimits) {
					ECountryCode l_countryCode_dest = ECountryCode._UNDEFINED;
					Double l_codLimitEUR = 0d;
					Double l_codLimitLocal = 0d;
					Double l_insuranceLimitEUR = 0d;
					Double l_weightLimit = 0d;

					// Each field is parsed separately, so one bad value falls back on its own
					// without discarding the row; an absent key yields null, and
					// Double.parseDouble rejects it.
					try {
						l_countryCode_dest = ECountryCode.getCountryByAbbrevCode(lLocalLimit.get(EUNLShipmentValuesLimitField.DEST_COUNTRY_CODE));
					} catch (Exception e) {
						l_countryCode_dest = ECountryCode._UNDEFINED;
					}
					try {
						l_codLimitEUR = Double.parseDouble(lLocalLimit.get(EUNLShipmentValuesLimitField.COD_LIMIT_EUR));
					} catch (Exception e) {
						l_codLimitEUR = 0d;
					}

					try {
						l_codLimitLocal = Double.parseDouble(lLocalLimit.get(EUNLShipmentValuesLimitField.COD_LIMIT_LOCAL_CURRENCY));
					} catch (Exception e) {
						l_codLimitLocal = 0d;
					}

					try {
						l_insuranceLimitEUR = Double.parseDouble(lLocalLimit.get(EUNLShipmentValuesLimitField.INSURANCE_LIMIT_EUR));
					} catch (Exception e) {
						l_insuranceLimitEUR = 0d;
					}
					
					try {
						l_weightLimit = Double.parseDouble(lLocalLimit.get(EUNLShipmentValuesLimitField.SHIPMENT_WEIGHT_LIMIT));
					} catch (Exception e) {
						l_weightLimit = 0d;
					}
					
					// A zero, missing or unparseable limit is stored as NaN; for example "0" or
					// "abc" in the COD EUR column both end up as NaN.
					l_codLimitEUR = (l_codLimitEUR == 0d ? Double.NaN : l_codLimitEUR);
					l_codLimitLocal = (l_codLimitLocal == 0d ? Double.NaN : l_codLimitLocal);
					l_insuranceLimitEUR = (l_insuranceLimitEUR == 0d ? Double.NaN : l_insuranceLimitEUR);
					l_weightLimit = (l_weightLimit == 0d ? Double.NaN : l_weightLimit);

					// Rows whose destination code is missing or cannot be resolved are dropped
					// silently.
					if (l_countryCode_dest != ECountryCode._UNDEFINED) {
						ShipmentValuesLimit l_itemLimit = new ShipmentValuesLimit(l_codLimitEUR, l_codLimitLocal, l_insuranceLimitEUR, l_weightLimit);
						ShipmentValuesLimit.setValueLimits(l_countryCode_dest, l_itemLimit);
					}
				}

				// Logged only in debug mode, under the "CURRENCY LIMITS" tag rather than the
				// "SHIPMENT VALUES LIMIT" tag used for failures.
				if (AppConfiguration.getInstance().isDebugMode()) {
					String lMsg = String.format("[%s] RELOADED FROM ONLINE RESOURCE: %s", AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), p_url);
					AppUtils.getLogger().logDebugInfo(this.getClass(), "CURRENCY LIMITS", lMsg);
				}

				return true;
			}
		} catch (Exception e) {
			AppUtils.getLogger().logException(e);
			return false;
		}
		
		return true;
	}
}
