/*
 * Pulls the shipments the server holds for the logged-in user for printing and stores any new ones
 * in the local database. The run method checks shutdown, session creation, login and connectivity
 * first, and for each failed check it reschedules itself with its own delay. When all checks pass
 * it calls handleRemoteRequest to send one request and import the replies. After every attempt,
 * updateActiveView queues a UI job that refreshes the shipment viewers, and the job schedules its
 * next run in eight minutes, or thirty seconds in debug mode.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.AbstractRecordType;
import e10.OwnedShipment;
import e10.Packet;
import e10.ServerMessage;
import e10.Shipment;
import e10.UserProfile;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.CommunicationUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerShipment;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.exchange.communicator.CommunicationDataManager;

public class FetchExternalShipmentsForPrintingJob extends Job {

    /**
     * 480000 ms is eight minutes, used after a finished fetch and after a failed connectivity
     * check.
     */
    private static final long RESCHEDULE_TIME_MILLIS = 480000L;
    /**
     * Thirty-second interval used instead of RESCHEDULE_TIME_MILLIS when debug mode is on.
     */
    private static final long RESCHEDULE_TIME_MILLIS_DEBUG = 30000L;


    public FetchExternalShipmentsForPrintingJob() {
        super("");
    }

    @Override
    protected IStatus run(final IProgressMonitor monitor) {

        // Returning without calling schedule ends the polling loop for good during shutdown.
        if (SessionDataProvider.isShutdownInProgress())
            return Status.CANCEL_STATUS;

        if (!SessionDataProvider.isSessionDataProviderCreated()) {
            // Application is still being initializing, rescheduling...
            schedule(300);
            return Status.OK_STATUS;
        }

        // With no logged-in user the job retries every 15 seconds and reports CANCEL.
        if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
            schedule(15000L);
            return Status.CANCEL_STATUS;
        }

        // Both the proxy-level Internet check and the shared server-alive flag must hold;
        // handleRemoteRequest later re-checks only the first.
        boolean connectionAlive = ProxySettings.getInstance().hasInternetConnection() && CommunicationUtils.SERVER_CONNECTION_ALIVE;
        if (!connectionAlive) {
            AppUtils.getLogger().logWarning("External PRN shipments fetch cancelled - no Internet connection.", true);
            schedule(AppConfiguration.getInstance().isDebugMode() ? RESCHEDULE_TIME_MILLIS_DEBUG : RESCHEDULE_TIME_MILLIS);
            return Status.CANCEL_STATUS;
        }

        UserProfile profile = DataProvider.getInstance().getUserProfile();
        final String message = String.format("External PRN shipments fetch attempt for %s", profile.getUniqueServerUID());
        AppUtils.getLogger().logInfo(message, true);
        if (AppConfiguration.getInstance().isDebugMode())
            System.out.println("DEBUG: " + message);
        try {
            monitor.beginTask("PRN shipments fetch", IProgressMonitor.UNKNOWN);
            int externalShipments = handleRemoteRequest();
            final String messageSuccess = String.format("External PRN shipments fetch attempt finished with %d external shipments.", externalShipments);
            AppUtils.getLogger().logInfo(messageSuccess, true);
            if (AppConfiguration.getInstance().isDebugMode())
                System.out.println("DEBUG: " + messageSuccess);
        } finally {
            // Sits in finally so the viewers refresh and the monitor closes even when the fetch
            // throws; the reschedule below is reached only when handleRemoteRequest returns
            // normally.
            updateActiveView();
            monitor.done();
        }
        // REM: Re-schedule after approx 8 minutes...
        schedule(AppConfiguration.getInstance().isDebugMode() ? RESCHEDULE_TIME_MILLIS_DEBUG : RESCHEDULE_TIME_MILLIS);

        return Status.OK_STATUS;
    }

    /**
     * Sends one EXT_SHP_PRT_REQ request carrying the current user's server UID and returns how
     * many shipments it imported. Only a ServerMessage response with code INFO is processed: each
     * entry of its message array is decoded on its own, and entries with other action codes are
     * ignored. Returns 0 when offline, or when the response is null or of another kind.
     */
    private int handleRemoteRequest() {
        int shipments = 0;
        final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
        String targetUserUID = dataProvider.getUserProfile().getUniqueServerUID();
        boolean connectionAlive = ProxySettings.getInstance().hasInternetConnection();
        if (connectionAlive) {
            ServerMessage msg = DataTypesFactory.createServerMessage(ECommunicationActionCode.EXT_SHP_PRT_REQ);
            msg.addMessage(targetUserUID);
            final String urlData = CommunicationDataManager.prepareRequest(ECommunicationActionCode.EXT_SHP_PRT_REQ, msg);
            AbstractRecordType response = CommunicationUtils.manageRequestQuiet(urlData);
            if (response != null) {
                if (response instanceof ServerMessage && ECommunicationActionCode.INFO.name().equals(((ServerMessage) response).getCode())) {
                    final ServerMessage info = (ServerMessage) response;
                    for (String m : info.getMessageArray()) {
                        CommunicationDataManager dataManager = new CommunicationDataManager(m);
                        ECommunicationActionCode action = dataManager.getActionCode();
                        switch (action) {
                            case EXT_SHP_PRT_RSP:
                                OwnedShipment os = (OwnedShipment) dataManager.getRecord();
                                // Shipments owned by another user are skipped; the UID match
                                // ignores case.
                                if (os.getOwnerUUID().equalsIgnoreCase(targetUserUID)) {
                                    final DBHandlerShipment dbHandlerShipment = dataProvider.getDBHandlerShipment();
                                    Shipment shipment = os.getShipment();
                                    // A shipment with no packets has no parcel to check for
                                    // duplicates, so it is dropped.
                                    boolean validShipment = shipment.getPacketsArray() != null && shipment.getPacketsArray().length > 0;
                                    if (validShipment) {
                                        Packet firstParcel = shipment.getPacketsArray()[0];
                                        // The first parcel serves as the duplicate key: if a
                                        // stored shipment already holds it, the whole shipment is
                                        // skipped, so repeated polls don't import it twice.
                                        Shipment alreadyImported = dbHandlerShipment.getShipmentForParcel(firstParcel);
                                        if (alreadyImported == null) {
                                            // The shipment record is saved before its parcels are
                                            // imported. An SQLException from the parcel import is
                                            // only logged, and the shipment still counts toward
                                            // the returned total.
                                            dbHandlerShipment.saveRecord(shipment);
                                            try {
                                                dbHandlerShipment.importParcels(shipment, false);
                                            } catch (SQLException sqle) {
                                                AppUtils.getLogger().logException(sqle);
                                            }
                                            shipments++;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
        return shipments;
    }

    /**
     * This job runs off the UI thread, so the refresh is handed to a UIJob; it is skipped while
     * the workbench is closing.
     */
    private void updateActiveView() {
        if (!PlatformUI.getWorkbench().isClosing()) {
            UIJob job = new UIJob("") {
                @SuppressWarnings("synthetic-access")
                public IStatus runInUIThread(IProgressMonitor monitor) {
                    PartManager.getInstance().refreshRecordViewers(Shipment.class);
                    return Status.OK_STATUS;
                }
            };
            // Runs as a non-user background job with LONG priority, 150 ms after scheduling.
            job.setPriority(Job.LONG);
            job.setUser(false);
            job.schedule(150L);
        }
    }


}
