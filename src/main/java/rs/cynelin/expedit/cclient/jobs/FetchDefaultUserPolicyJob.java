/*
 * Loads default cash-on-delivery payment settings from a downloadable text file into the shared
 * default user policy while no user is logged in. run polls by rescheduling itself until the
 * session layer exists, nobody is logged in and a connection is available. Then init builds the
 * source URLs per customer, and run tries them in order until processSource accepts one.
 * processSource writes parsed values straight into the policy set of each line's shipping mandate
 * in the shared singleton.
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
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.types.ECashOnDeliveryPaymentOption;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.userpolicy.ExpeditUserProfileDefaultPolicy;
import rs.cynelin.expedit.datamodel.userpolicy.ExpeditUserProfileDefaultPolicySet;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class FetchDefaultUserPolicyJob extends Job
{
	/**
	 * Candidate policy URLs per configured customer, tried in list order; init rebuilds this map
	 * on each run that passes the gates.
	 */
	private final Map<ECustomer, List<String>> m_updateDescriptors = new HashMap<>();
	private final String m_jobName;

	public FetchDefaultUserPolicyJob(final String name)
	{
		super(name);
		m_jobName = name;
	}

	public FetchDefaultUserPolicyJob()
	{
		super("");
		m_jobName = "";
	}

	/**
	 * Only a Slovakia workspace gets a URL; otherwise the map stays empty and run returns without
	 * downloading. Clearing first drops entries left from an earlier run.
	 */
	private void init()
	{
		m_updateDescriptors.clear();

		/* Slovakia */
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
		{
			final String httpProtocol = NetworkUtils.getHttpProtocol();

			List<String> urlsList = new ArrayList<String>();
			urlsList.add(httpProtocol + "://sk.parcel-updates.example/software/client/defaultUserPolicy.txt");

			m_updateDescriptors.put(ECustomer.SPS_SLOVAKIA, urlsList);
		}
		else if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
		{
			// no default user policy source configured for Serbia
		}
	}

	/**
	 * Each schedule call below is a poll: 300 ms until the session provider exists, 3000 ms while
	 * a user is logged in, 1500 ms while offline. After one full fetch pass the job does not
	 * schedule itself again.
	 */
	@Override
	protected IStatus run(final IProgressMonitor monitor)
	{
		if (SessionDataProvider.isShutdownInProgress())
		{
			return Status.CANCEL_STATUS;
		}

		if (!SessionDataProvider.isSessionDataProviderCreated())
		{
			schedule(300);
			return Status.OK_STATUS;
		}

		if (SessionDataProvider.getInstance().isUserLoggedIn())
		{
			schedule(3000);
			return Status.OK_STATUS;
		}

		if (!ProxySettings.getInstance().hasInternetConnection())
		{
			schedule(1500);
			return Status.OK_STATUS;
		}

		try
		{
			monitor.beginTask(m_jobName, IProgressMonitor.UNKNOWN);

			init();

			if (m_updateDescriptors.size() == 0)
			{
				return Status.OK_STATUS;
			}

			for (ECustomer key : m_updateDescriptors.keySet())
			{
				final List<String> list = m_updateDescriptors.get(key);
				if (list != null)
				{
					// The first URL for which processSource returns true ends the search for that
					// customer; a failed URL falls through to the next one.
					boolean done = false;
					for (String descriptor : list)
					{
						done = processSource(descriptor);
						if (done)
						{
							break;
						}
					}
				}
			}
		}
		finally
		{
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Returns true once the download has more than one line, even if no line set a value; a
	 * shorter download or any exception gives false.
	 */
	private boolean processSource(final String url)
	{
		try
		{
			// Adding the current time as ts makes each request URL distinct.
			final String urlString = String.format("%s?ts=%d", url, System.currentTimeMillis());
			final List<String> lines = URLUtils.readURLtoStrings(urlString);
			if (lines.size() <= 1)
			{
				if (AppConfiguration.getInstance().isDebugMode())
				{
					final String message = String.format("[%s] *** NOT *** RELOADED FROM ONLINE RESOURCE: %s",
							AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), url);
					AppUtils.getLogger().logDebugInfo(this.getClass(), "DEFAULT USER POLICY", message);
				}
				return false;
			}

			for (int i = 0; i < lines.size(); i++)
			{
				final String line = lines.get(i);

				if (line.length() == 0 || line.startsWith("//"))
				{
					continue;
				}

				// A usable line has exactly three colon-separated fields: service code, shipping
				// mandate and options. Blank lines, lines starting with // and lines of any other
				// shape are skipped.
				final List<String> chunks = StringUtils.splitAsList(line, ":", true, true);
				if (chunks == null || chunks.size() != 3)
				{
					continue;
				}

				final EServiceCode serviceCode = EServiceCode.getValueOfSafely(chunks.get(0));
				final EMandatsShipping mandat = EMandatsShipping.getValueOfSafely(chunks.get(1));
				switch (serviceCode)
				{
					case CASH_ON_DELIVERY:
					{
						// The options must be five semicolon-separated values: the default payment
						// option, then four allow flags in the order of the setters below, each
						// true only for exactly "1". For example, "<option>;1;0;1;0" allows only
						// cash and credit card; any other count skips the line.
						final List<String> codOptions = StringUtils.splitAsList(chunks.get(2), ";", true, true);
						if (codOptions.size() == 5)
						{
							final ECashOnDeliveryPaymentOption codDefaultPaymentOption = ECashOnDeliveryPaymentOption.getValueOfSafely(codOptions.get(0));
							final boolean paymentCODCashAllowed = "1".equals(codOptions.get(1));
							final boolean paymentViamoAllowed = "1".equals(codOptions.get(2));
							final boolean paymentCreditCardAllowed = "1".equals(codOptions.get(3));
							final boolean paymentReturnCashCRCAllowed = "1".equals(codOptions.get(4));

							// A later line with the same mandate overwrites the values set by an
							// earlier one.
							final ExpeditUserProfileDefaultPolicySet policySet = ExpeditUserProfileDefaultPolicy.getInstance().getDefaultPolicySet(mandat);

							policySet.setCodDefaultPaymentOption(codDefaultPaymentOption);
							policySet.setCodDefaultPaymentCODCashAllowed(paymentCODCashAllowed);
							policySet.setCodDefaultPaymentViamoAllowed(paymentViamoAllowed);
							policySet.setCodDefaultPaymentCreditCardAllowed(paymentCreditCardAllowed);
							policySet.setCodDefaultPaymentReturnCashCRCAllowed(paymentReturnCashCRCAllowed);
						}
					}
					break;

					default:
						break;
				}
			}

			if (AppConfiguration.getInstance().isDebugMode())
			{
				final String message = String.format("[%s] RELOADED FROM ONLINE RESOURCE: %s",
						AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), url);
				AppUtils.getLogger().logDebugInfo(this.getClass(), "DEFAULT USER POLICY", message);
			}
		}
		catch (Exception e)
		{
			AppUtils.getLogger().logException(e);
			return false;
		}

		return true;
	}
}
