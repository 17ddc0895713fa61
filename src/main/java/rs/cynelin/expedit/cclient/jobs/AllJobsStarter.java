/*
 * Starts the client's background work once a session exists: it waits for the session data
 * provider, then creates and schedules a set of fetch, polling and upload jobs. Several of these
 * jobs are scheduled only when the workspace is configured for a particular customer or when
 * network mode is on. Most jobs receive the session's scheduling rule, so the job manager does not
 * run them alongside jobs holding a conflicting rule. The three customer-specific jobs at the end
 * get no rule here. The launcher returns as soon as everything is queued and never waits for the
 * jobs it starts.
 */
package rs.cynelin.expedit.cclient.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.cclient.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.jobs.B2CUploadFilesJob;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Each completed run creates and schedules a fresh instance of every applicable job, so scheduling
 * the launcher a second time would start a second copy of each.
 */
public class AllJobsStarter extends Job {

    public AllJobsStarter(String name) {
        super(name);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // During shutdown nothing new is queued, and CANCEL_STATUS marks the run as cancelled
        // rather than failed.
        if (SessionDataProvider.isShutdownInProgress()) {
            return Status.CANCEL_STATUS;
        }

        // Every block below calls SessionDataProvider.getInstance(), so until the provider exists
        // the launcher re-queues itself 200 ms later and returns OK. It keeps polling this way
        // until the provider appears or shutdown begins.
        if (!SessionDataProvider.isSessionDataProviderCreated()) {
            this.schedule(200);
            return Status.OK_STATUS;
        }

        //Default user policy
        {
            // Jobs with user and system both false show in the progress view but open no progress
            // dialog. LONG priority lets shorter jobs be picked first.
            FetchDefaultUserPolicyJob job = new FetchDefaultUserPolicyJob(Messages.AllJobsStarter_0);
            job.setUser(false);
            job.setSystem(false);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.LONG);
            job.schedule();
        }

        //Fetch city-express specific stuff
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
            //Route resolvers
            {
                FetchRouteResolversDescriptorJob job = new FetchRouteResolversDescriptorJob(Messages.AllJobsStarter_0);
                job.setUser(false);
                job.setSystem(false);
                job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
                job.setPriority(Job.LONG);
                job.schedule();
            }

            //City-express goods descriptions
            {
                FetchGoodsDescriptionsJob job = new FetchGoodsDescriptionsJob(Messages.AllJobsStarter_0);
                job.setUser(false);
                job.setSystem(false);
                job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
                job.setPriority(Job.LONG);
                job.schedule();
            }
        }

        //Dropbox machine profiles
        {
            FetchDropboxMachinesJob job = new FetchDropboxMachinesJob(Messages.AllJobsStarter_0);
            job.setUser(false);
            job.setSystem(false);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.LONG);
            job.schedule();
        }

        //Max shipment values
        {
            FetchShipmentValuesLimitJob job = new FetchShipmentValuesLimitJob(Messages.AllJobsStarter_0);
            job.setUser(false);
            job.setSystem(false);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.LONG);
            job.schedule();
        }

        //Init FOP
        {
            // Printer detection and the server update check use DECORATE, the lowest job priority,
            // so they yield to the LONG fetch jobs queued above.
            Job job = new InitFOPJob(Messages.DetectingPrinters);
            job.setUser(false);
            job.setSystem(false);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.DECORATE);
            job.schedule();
        }

        //Server updates
        {
            FetchServerUpdatesJob job = new FetchServerUpdatesJob(Messages.AllJobsStarter_0, false, false);
            job.setUser(false);
            job.setSystem(false);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.DECORATE);
            job.schedule();
        }

        //Auto import shipment (City-Express Serbia)
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
            Job job = new AutoImportShipmentJob();
            job.setUser(false);
            // Polling-style jobs such as this one are marked system, which hides them from the
            // progress view.
            job.setSystem(true);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.LONG);
            job.schedule();
        }

        //Reload networked views job
        if (AppConfiguration.getInstance().isNetworkMode()) {
            Job job = new ReloadNetworkedViewsJob();
            job.setUser(false);
            job.setSystem(true);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.LONG);
            job.schedule();
        }

        //Check user identity on login job
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
            //Perform interview
            {
                Job job = new CheckUserIdentityOnLoginJob();
                job.setUser(false);
                job.setSystem(false);
                job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
                job.setPriority(Job.LONG);
                job.schedule();
            }

            //Check internet connectivity
            if (AppConfiguration.getInstance().checkNetworkAvailability()) {
                Job job = new SimpleInternetConnectivityCheckJob();
                job.setUser(false);
                job.setSystem(false);
                job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
                job.setPriority(Job.LONG);
                job.schedule();
            }
        }

        //Start peer discovery service
        {
            if (AppConfiguration.getInstance().isNetworkMode()) {
                // The discovery service is started synchronously before the job is queued, so it
                // is already running when the job first executes 10 s later.
                SessionDataProvider.getInstance().startPeerDiscoveryService();

                Job job = new PeerDiscoveryJob();
                job.setUser(false);
                job.setSystem(false);
                job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
                job.setPriority(Job.LONG);
                job.schedule(10000);    //Schedule after 10 seconds
            }
        }

        //Start session flag status guardian job
        {
            // Runs when any one of the four customer configurations matches; the || chain stops at
            // the first true check.
            if (    WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) ||
                    WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA) ||
                    WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA) ||
                    WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA)) {
                Job job = new SessionFlagStatusGuardianJob();
                job.setUser(false);
                job.setSystem(true);
                job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
                job.setPriority(Job.LONG);
                job.schedule();
            }
        }

        //Automatic fetch and print external shipment stickers (City Express Serbia)
        if (!AppConfiguration.getInstance().isDebugMode() &&    //Not started in debug mode
            WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
            Job job = new FetchExternalShipmentsForPrintingJob();
            job.setUser(false);
            job.setSystem(true);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.LONG);
            job.schedule(250);
        }

        //Send repeated EOBDs (SPS - Slovakia)
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
            Job job = new SendRepeatedEOBDsJob();
            job.setUser(false);
            job.setSystem(true);
            job.setRule(SessionDataProvider.getInstance().getSchedulingRule());
            job.setPriority(Job.LONG);
            job.schedule();
        }

        //Restart Expedit job (SPS - Slovakia)
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA)) {
            // No scheduling rule is set here, so this job is not serialized with the rule-holding
            // jobs above.
            Job job = new RestartExpeditJob();
            job.setSystem(true);
            job.setUser(false);
            job.setPriority(Job.LONG);
            job.schedule();
        }

        //Load special shipment types (B2C partner)
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
            Job job = new B2CSpecialShipmentTypesLoaderJob();
            job.setSystem(true);
            job.setUser(false);
            // The job's constructor already sets the system flag, the rule and LONG priority. This
            // later call replaces LONG with SHORT, so the job manager prefers it over the LONG
            // jobs.
            job.setPriority(Job.SHORT);
            job.schedule();
        }

        //Upload files (B2C partner)
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.B2C_PARTNER_SERBIA)) {
            // The upload job also gets no rule here, so only its own constructor could tie it to
            // the session rule.
            Job job = new B2CUploadFilesJob();
            job.setSystem(true);
            job.setUser(false);
            job.setPriority(Job.LONG);
            job.schedule();
        }

        // OK means only that scheduling finished; the results of the started jobs are not reported
        // through this status.
        return Status.OK_STATUS;
    }

}
