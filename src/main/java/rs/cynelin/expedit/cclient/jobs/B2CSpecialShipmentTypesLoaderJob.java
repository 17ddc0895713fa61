/*
 * Loads special shipment types from a web service through B2CSpecialShipmentTypeHandler. It first
 * waits for the session data provider and then for an internet connection, rescheduling itself on
 * a short delay until both are present, then loads once and returns.
 */
package rs.cynelin.expedit.cclient.jobs;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.exchange.b2cpartner.B2CSpecialShipmentTypeHandler;

/**
 * Loads special shipment types for B2C partner.
 */
public class B2CSpecialShipmentTypesLoaderJob extends Job {

    /**
     * Default constructor.
     */
    public B2CSpecialShipmentTypesLoaderJob() {
        // The constructor sets the rule, system flag and priority itself, so callers need only
        // schedule the job; a later setPriority call still overrides LONG.
        super("");
        this.setUser(false);
        this.setSystem(true);
        this.setRule(SessionDataProvider.getInstance().getSchedulingRule());
        this.setPriority(Job.LONG);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        if (SessionDataProvider.isShutdownInProgress()) {
            return Status.CANCEL_STATUS;
        }

        // Until the provider exists, the job re-queues itself in 300 ms.
        if (!SessionDataProvider.isSessionDataProviderCreated()) {
            this.schedule(300);
            return Status.OK_STATUS;
        }

        //Wait for internet connection
        if (!ProxySettings.getInstance().hasInternetConnection()) {
            this.schedule(1500);
            return Status.OK_STATUS;
        }

        try {
            //Monitor...
            monitor.beginTask("", IProgressMonitor.UNKNOWN);

            // Any exception from the load is discarded and the job still returns OK, so a failed
            // load is neither retried nor reported. monitor.done() runs in every case.
            B2CSpecialShipmentTypeHandler.loadFromWebService();
        }
        catch (Exception x) {
            //Silent exception...
        }
        finally {
            monitor.done();
        }

        return Status.OK_STATUS;
    }

}
