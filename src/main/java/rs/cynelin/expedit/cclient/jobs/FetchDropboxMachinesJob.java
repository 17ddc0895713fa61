/*
 * Downloads parcel shop and parcel locker location lists for each configured country and imports
 * them into the shared box services session. run polls by rescheduling itself until the session
 * layer exists, nobody is logged in and a connection is available. init then builds an ordered
 * list of source descriptors. run gives each descriptor to a CSV or XML processor and hands the
 * parsed records to BoxServicesSessionManager. A key for the last successful source lets run skip
 * a descriptor that repeats the service and country just loaded.
 */
package rs.cynelin.expedit.cclient.jobs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.cclient.boxService.BoxServiceSourceDescriptor_RS_ParcelLocker;
import rs.cynelin.expedit.cclient.boxService.BoxServiceSourceDescriptor_RS_ParcelShop;
import rs.cynelin.expedit.cclient.boxService.BoxServiceSourceDescriptor_SK_ParcelShop;
import rs.cynelin.expedit.cclient.boxService.BoxServiceSourceDescriptor_SK_ParcelTerminal;
import rs.cynelin.expedit.cclient.boxService.BoxServicesSourceProcessorCSV;
import rs.cynelin.expedit.cclient.boxService.BoxServicesSourceProcessor_SK_XML;
import rs.cynelin.expedit.cclient.boxService.IBoxServiceSourceProcessor;
import rs.cynelin.expedit.cclient.boxService.IBoxServiceSourceDescriptorCSV;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.visual.BoxServicesSessionManager;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.remotedelivery.IBoxServiceSourceDescriptor;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class FetchDropboxMachinesJob extends Job
{
	/**
	 * Processed in list order, which the skip in run depends on.
	 */
	private final List<IBoxServiceSourceDescriptor> m_updateDescriptors = new ArrayList<IBoxServiceSourceDescriptor>();
	private final String m_jobName;

	public FetchDropboxMachinesJob(final String name)
	{
		super(name);
		m_jobName = name;
	}

	/**
	 * A Slovakia workspace gets four descriptors reading an XML file, terminal and shop for both
	 * Slovakia and the Czech Republic. A Serbia workspace gets two descriptors reading CSV files
	 * split on ";". The two blocks are independent, so a workspace configured for both gets all
	 * six.
	 */
	private void init()
	{
		m_updateDescriptors.clear();

		final String httpProtocol = NetworkUtils.getHttpProtocol();

		/* Slovakia */
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
		{
			// Only the Slovakia descriptors switch to the DEBUG file in debug mode; the Czech ones
			// always read the regular file.
			m_updateDescriptors.add(new BoxServiceSourceDescriptor_SK_ParcelTerminal(
					ECountryCode.SLOVAKIA,
					EServiceCode.DROPBOX_DELIVERY,
					AppConfiguration.getInstance().isDebugMode()
							? httpProtocol + "://sk.parcel-updates.example/software/client/boxMachines/alternativneMiesta.DEBUG.xml?foo=bar"
							: httpProtocol + "://sk.parcel-updates.example/software/client/boxMachines/alternativneMiesta.xml?foo=bar",
					ECodePage.UTF8));

			m_updateDescriptors.add(new BoxServiceSourceDescriptor_SK_ParcelShop(
					ECountryCode.SLOVAKIA,
					EServiceCode.PARCEL_SHOP,
					AppConfiguration.getInstance().isDebugMode()
							? httpProtocol + "://sk.parcel-updates.example/software/client/boxMachines/alternativneMiesta.DEBUG.xml?foo=bar"
							: httpProtocol + "://sk.parcel-updates.example/software/client/boxMachines/alternativneMiesta.xml?foo=bar",
					ECodePage.UTF8));

			/* Czech Republic */
			m_updateDescriptors.add(new BoxServiceSourceDescriptor_SK_ParcelTerminal(
					ECountryCode.CHECH_REPUBLIC,
					EServiceCode.DROPBOX_DELIVERY,
					httpProtocol + "://sk.parcel-updates.example/software/client/boxMachines/alternativneMiesta.xml?foo=bar",
					ECodePage.UTF8));

			m_updateDescriptors.add(new BoxServiceSourceDescriptor_SK_ParcelShop(
					ECountryCode.CHECH_REPUBLIC,
					EServiceCode.PARCEL_SHOP,
					httpProtocol + "://sk.parcel-updates.example/software/client/boxMachines/alternativneMiesta.xml?foo=bar",
					ECodePage.UTF8));
		}

		/* Serbia */
		if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
		{
			m_updateDescriptors.add(new BoxServiceSourceDescriptor_RS_ParcelShop(
					ECountryCode.SERBIA,
					EServiceCode.PARCEL_SHOP,
					AppConfiguration.getInstance().isDebugMode()
							? httpProtocol + "://shared.parcel-updates.example/resources/rs/boxMachines/allBoxMachines.csv"
							: httpProtocol + "://shared.parcel-updates.example/resources/rs/boxMachines/allBoxMachines.csv",
					";",
					ECodePage.UTF8,
					true));

			m_updateDescriptors.add(new BoxServiceSourceDescriptor_RS_ParcelLocker(
					ECountryCode.SERBIA,
					EServiceCode.DROPBOX_DELIVERY,
					AppConfiguration.getInstance().isDebugMode()
							? httpProtocol + "://shared.parcel-updates.example/resources/rs/boxMachines/allParcelLockers.csv"
							: httpProtocol + "://shared.parcel-updates.example/resources/rs/boxMachines/allParcelLockers.csv",
					";",
					ECodePage.UTF8,
					true));
		}
	}

	/**
	 * Reschedules after 300, 3000 or 1500 ms while a gate fails; after one full pass it does not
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

			// Holds the key of the last successfully processed descriptor. Every key contains a
			// colon, so the initial empty value never matches and the first descriptor is never
			// skipped.
			String hash = "";
			for (final IBoxServiceSourceDescriptor sourceDescriptor : m_updateDescriptors)
			{
				// Only a descriptor directly after a successful one with the same key is skipped,
				// e.g. a second PARCEL_SHOP:SLOVAKIA entry right after one that loaded.
				if (hash.equals(getHash(sourceDescriptor)))
				{
					continue;
				}

				final IBoxServiceSourceProcessor serviceSourceProcessor;
				// Descriptors implementing the CSV interface get the CSV processor; all others get
				// the SK XML processor.
				if (sourceDescriptor instanceof IBoxServiceSourceDescriptorCSV)
				{
					serviceSourceProcessor = new BoxServicesSourceProcessorCSV(sourceDescriptor);
				}
				else
				{
					serviceSourceProcessor = new BoxServicesSourceProcessor_SK_XML(sourceDescriptor);
				}

				// Checking again before each download lets a pass stop between sources.
				if (SessionDataProvider.isShutdownInProgress())
				{
					return Status.CANCEL_STATUS;
				}

				final boolean success = serviceSourceProcessor.process();

				// A failed source imports nothing.
				if (success)
				{
					BoxServicesSessionManager
							.getInstance()
							.importRecords(
									serviceSourceProcessor.getBoxServiceAddressRecords(),
									serviceSourceProcessor.getBoxServiceSourceDescriptor(), true);
					hash = getHash(sourceDescriptor);
				}
				else
				{
					// After a failure the next descriptor is tried even if its key matches.
					hash = "";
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
	 * Joins the enum names of the service code and destination country, e.g. PARCEL_SHOP and
	 * SERBIA give "PARCEL_SHOP:SERBIA".
	 */
	private String getHash(final IBoxServiceSourceDescriptor sourceDescriptor)
	{
		return String.format("%s:%s", sourceDescriptor.getServiceCode().name(),
				sourceDescriptor.getDestinationCountryCode().name());
	}
}
