/*
 * Downloads currency limit tables in an Eclipse background job and stores each row as a
 * CurrencyValueLimit for its destination country. run waits until the session data provider exists
 * and no user is logged in, rescheduling itself otherwise. Then init fills m_updateDescriptors
 * with source URLs for the configured default country, and each country's URLs go through
 * processSource in order until one succeeds. processSource parses semicolon-separated lines into
 * field maps, turns zero limits into NaN and passes them to CurrencyValueLimit.setValueLimits.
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
import rs.cynelin.expedit.common.gui.types.CurrencyValueLimit;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.EUNLCurrencyLimitField;
import rs.cynelin.expedit.datamodel.types.IUNLField;

public class FetchCurrencyLimitsJob extends Job {
	/**
	 * Ordered fallback URLs per country, rebuilt by init on every run; only Slovakia gets an
	 * entry.
	 */
	private final Map<ECountryCode, List<String>> m_updateDescriptors = new HashMap<ECountryCode, List<String>>();
	private final String m_jobName;

	public FetchCurrencyLimitsJob(final String name) {
		super(name);
		m_jobName = name;
	}

	private void init() {
		// Clearing first keeps a rescheduled run from carrying over URLs from an earlier run.
		m_updateDescriptors.clear();

		if (AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA) {
			final List<String> urlsList = new ArrayList<String>();
			urlsList.add("http://downloads.example/software/app/currencyLimits.csv");
			m_updateDescriptors.put(ECountryCode.SLOVAKIA, urlsList);
		}

		if (AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SERBIA) {
		}
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		if (SessionDataProvider.isShutdownInProgress()) {
			return Status.CANCEL_STATUS;
		}

		if (!SessionDataProvider.isSessionDataProviderCreated()) {
			// Rescheduling after 300 ms and reporting OK makes the job keep polling until the
			// provider exists.
			schedule(300L);
			return Status.OK_STATUS;
		}

		if (SessionDataProvider.getInstance().isUserLoggedIn()) {
			// Fetching happens only while no user is logged in; otherwise the job checks again
			// after 3 seconds.
			schedule(3000L);
			return Status.OK_STATUS;
		}

		try {
			monitor.beginTask(m_jobName, IProgressMonitor.UNKNOWN);
			init();

			if (m_updateDescriptors.size() == 0) {
				// With no descriptors, as for a Serbian default country, the job ends without
				// fetching.
				return Status.OK_STATUS;
			}

			for (final ECountryCode key : m_updateDescriptors.keySet()) {
				final List<String> list = m_updateDescriptors.get(key);

				if (list != null) {
					boolean done = false;

					// try sources in order until one loads successfully
					for (final String url : list) {
						done = processSource(url);

						if (done) {
							break;
						}
					}
				}
			}
		} finally {
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	private boolean processSource(final String url) {
		try {
			final String urlString = String.format("%s?ts=%d", url, System.currentTimeMillis());
			final List<String> lines = URLUtils.readURLtoStrings(urlString);

			// One line or none counts as no data, so the caller moves on to the next URL.
			if (lines.size() <= 1) {
				// no data

				if (AppConfiguration.getInstance().isDebugMode()) {
					final String message = String.format("[%s] *** NOT *** RELOADED FROM ONLINE RESOURCE: %s",
							AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), url);
					AppUtils.getLogger().logDebugInfo(FetchCurrencyLimitsJob.class.getName(), "CURRENCY LIMITS",
							message);
					System.out.println("DEBUG: " + message);
				}

				return false;
			}

			final List<Map<IUNLField, String>> rows = new ArrayList<Map<IUNLField, String>>();

			// Index 0 is included, so the first line is parsed like every other line.
			for (int lineIndex = 0; lineIndex < lines.size(); lineIndex++) {
				final String line = lines.get(lineIndex);
				final List<String> chunks = StringUtils.splitAsList(line, ";", true, true);
				final Map<IUNLField, String> row = new HashMap<IUNLField, String>();
				int chunkIndex = 0;

				// Chunks are assigned to fields in enum declaration order, and each field without
				// a chunk logs its own FCL01 warning.
				for (final EUNLCurrencyLimitField field : EUNLCurrencyLimitField.values()) {
					if (chunks.size() > chunkIndex) {
						// Only one quote at each end is removed, so "1000" becomes 1000.
						final String chunk = chunks.get(chunkIndex++).replaceAll("^\"|\"$", "");
						row.put(field, chunk);
					} else {
						final String message = String.format("FCL01 [%s - %s] LINE %d. INVALID: %s",
								AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), url,
								lineIndex, (line == null ? "NULL" : line));
						AppUtils.getLogger().logWarning(message, true);
					}
				}
				// a line without every value is only warned of
				if (row.size() == EUNLCurrencyLimitField.values().length) {
					rows.add(row);
				}
			}

			if (rows.size() > 0) {
				for (final Map<IUNLField, String> row : rows) {
					final ECountryCode countryCodeDest = ECountryCode.getCountryByAbbrevCode(row
							.get(EUNLCurrencyLimitField.DEST_COUNTRY_CODE));
					// A non-numeric value throws here; the catch returns false, but limits already
					// set for earlier rows stay in place.
					Double codLimitEur = Double.parseDouble(row.get(EUNLCurrencyLimitField.COD_LIMIT_EUR));
					Double codLimitLocalCurrency = Double.parseDouble(row
							.get(EUNLCurrencyLimitField.COD_LIMIT_LOCAL_CURRENCY));
					Double insLimitEur = Double.parseDouble(row.get(EUNLCurrencyLimitField.INSURANCE_LIMIT_EUR));

					// a zero limit means no limit
					if (codLimitEur.doubleValue() == 0d) {
						codLimitEur = Double.NaN;
					}

					if (codLimitLocalCurrency.doubleValue() == 0d) {
						codLimitLocalCurrency = Double.NaN;
					}

					if (insLimitEur.doubleValue() == 0d) {
						insLimitEur = Double.NaN;
					}

					// A limit of 0 in the file reaches CurrencyValueLimit as NaN, while 1500 stays
					// 1500.0.
					final CurrencyValueLimit currencyValueLimit = new CurrencyValueLimit(codLimitEur,
							codLimitLocalCurrency, insLimitEur);
					CurrencyValueLimit.setValueLimits(countryCodeDest, currencyValueLimit);
				}

				if (AppConfiguration.getInstance().isDebugMode()) {
					final String message = String.format("[%s] RELOADED FROM ONLINE RESOURCE: %s",
							AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), url);
					AppUtils.getLogger().logDebugInfo(FetchCurrencyLimitsJob.class.getName(), "CURRENCY LIMITS",
							message);
					System.out.println("DEBUG: " + message);
				}

				return true;
			}

			// Reached when every line was dropped as incomplete; the source still counts as
			// handled, so no fallback URL is tried.
			return true;
		} catch (final Exception e) {
			// Any exception, from reading or parsing, is logged and reported as a failed source.
			AppUtils.getLogger().logException(e);
			return false;
		}
	}
}
