/*
 * Refreshes each user profile's default goods description from a CSV file that is downloaded as a
 * zip archive. It does one pass once no user is logged in and the Internet is reachable. The run
 * method does the checks and the rescheduling, and init rebuilds the map of customers to candidate
 * archive URLs from the workspace configuration. processSource is then tried on each URL in turn
 * until one succeeds. A completed or empty pass does not reschedule, so the job ends after one
 * full attempt.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.UserProfile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EUNLGoodsDescriptionField;
import rs.cynelin.expedit.datamodel.types.IUNLField;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

public class FetchGoodsDescriptionsJob extends Job {
    /**
     * Maps each configured customer to URLs that are tried in list order; init clears and refills
     * it at the start of every pass.
     */
    private final Map<ECustomer, List<String>> m_updateDescriptors = new HashMap<>();
    private final String m_jobName;


    public FetchGoodsDescriptionsJob(final String name) {
        super(name);
        m_jobName = name;
    }

    private void init() {
        m_updateDescriptors.clear();
        // Only this customer gets a source; otherwise the map stays empty and run returns right
        // after init.
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA)) {
            final String httpProtocol = NetworkUtils.getHttpProtocol();
            List<String> urlsList = new ArrayList<>();
            urlsList.add(httpProtocol + "://common.updates.example/resources/rs/goods_description.zip");
            m_updateDescriptors.put(ECustomer.CITY_EXPRESS_SERBIA, urlsList);

        }
    }

    protected IStatus run(final IProgressMonitor monitor) {

        if (SessionDataProvider.isShutdownInProgress())
            return Status.CANCEL_STATUS;

        if (!SessionDataProvider.isSessionDataProviderCreated()) {
            // Application is still being initializing, rescheduling...
            schedule(300L);
            return Status.OK_STATUS;
        }

        // The update runs only while no user is logged in; with a session active the job keeps
        // polling every 3 seconds.
        if (SessionDataProvider.getInstance().isUserLoggedIn()) {
            // User is logged in, rescheduling in 3 seconds...
            schedule(3000);
            return Status.OK_STATUS;
        }

        if (!ProxySettings.getInstance().hasInternetConnection()) {
            // No Internet connection, rescheduling in 1.5 seconds...
            schedule(1500);
            return Status.OK_STATUS;
        }

        try {
            monitor.beginTask(m_jobName, IProgressMonitor.UNKNOWN);
            init();
            // An empty map ends the job with OK and no reschedule.
            if (m_updateDescriptors.size() == 0)
                return Status.OK_STATUS;

            for (ECustomer customer : m_updateDescriptors.keySet()) {
                boolean success = false;
                final List<String> urlsList = m_updateDescriptors.get(customer);
                if (urlsList != null) {
                    for (final String url : urlsList) {
                        success = processSource(url);
                        if (success)
                            break;
                    }
                    // Logged once per customer when every URL in its list failed or the list was
                    // empty.
                    if (!success)
                        AppUtils.getLogger().logWarning("[FGDJ001] GOODS DESCRIPTIONS *NOT* RELOADED FROM ONLINE RESOURCE.", true);
                }
            }

        } finally {
            monitor.done();
        }
        return Status.OK_STATUS;
    }

    /**
     * Downloads, unpacks and applies one archive. Returns false on any exception or when the CSV
     * holds at most one line, so run moves on to the next URL. Returns true once the rows were
     * applied, even if some rows were rejected.
     */
    private boolean processSource(final String url) {
        try {
            // Appending the current time as a ts parameter makes each request URL distinct.
            final String urlString = String.format("%s?ts=%d", url, System.currentTimeMillis());
            final File zipFile = File.createTempFile("goodsDescription", ".zip");
            zipFile.deleteOnExit();
            URLUtils.downloadFile(urlString, zipFile, new NullProgressMonitor(), 100, "");
            // Extracts into a fixed folder beside the temp file; any folder left from an earlier
            // run is deleted first, so stale files can't be read.
            final File destFolder = new File(zipFile.getParentFile(), "expeditGoodsDesc");
            if (destFolder.isDirectory()) {
                FileUtils.deleteDirectory(destFolder);
            }
            destFolder.mkdir();
            URLUtils.unpackArchive(zipFile, destFolder);
            final File file = new File(destFolder, "goods_description.csv");
            List<String> fileLines = FileUtils.readLines(file, ECodePage.UTF8.getCharset());
            // A file with one line or none is treated as holding no data and reported as a
            // failure.
            if (fileLines.size() <= 1) {
                if (AppConfiguration.getInstance().isDebugMode()) {
                    final String message = String.format("[%s] *** NOT *** RELOADED FROM ONLINE RESOURCE: %s", AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), url);
                    AppUtils.getLogger().logDebugInfo(this.getClass(), "GOODS DESCRIPTIONS READ", message);
                }
                return false;
            }

            List<Map<IUNLField, String>> values = new ArrayList<>();
            // Every line, the first one included, is parsed; a row whose ID field doesn't parse as
            // an integer is later logged as FSVL001 and skipped.
            for (int lineNo = 0; lineNo < fileLines.size(); lineNo++) {
                final String line = fileLines.get(lineNo);
                List<String> chunks = StringUtils.splitAsList(line, ";", true, true);
                Map<IUNLField, String> map = new HashMap<>();
                values.add(map);
                int chunkNo = 0;
                // Chunks are assigned to fields in the enum's declaration order, so the CSV
                // columns must follow that order. Each missing column logs its own FSVL002
                // warning: with four fields, a line of two chunks logs two warnings and leaves the
                // last two fields unset.
                for (EUNLGoodsDescriptionField field : EUNLGoodsDescriptionField.values()) {
                    if (chunks.size() > chunkNo) {
                        String value = chunks.get(chunkNo++);
                        // Strips at most one double quote at the start and one at the end, e.g.
                        // "Books" becomes Books, while inner quotes stay.
                        value = value.replaceAll("^\"|\"$", "");
                        map.put(field, value);
                    } else {
                        final String message = String.format("[FSVL002] [%s - %s] LINE %d. INVALID: %s", AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), url, lineNo + 1,
                                line == null ? "NULL" : line);
                        AppUtils.getLogger().logWarning(message, true);
                    }
                }

            }
            if (values.size() > 0) {
                final List<UserProfile> profiles = DataProvider.getInstance().getUserProfiles();
                for (Map<IUNLField, String> data : values) {
                    // A failure on one row, such as a missing or non-numeric ID, is logged and
                    // only that row is skipped.
                    try {
                        final int id = Integer.parseInt(data.get(EUNLGoodsDescriptionField.CUSTOMER_CARGONET_ID));
                        for (UserProfile profile : profiles) {
                            // Every profile with a matching ID is updated, both in memory and in
                            // the database. The continue skips only a profile whose description
                            // already matches ignoring case, which avoids a needless database
                            // write.
                            if (profile.getCargoNetID() == id) {
                                final String value = data.get(EUNLGoodsDescriptionField.DEFAULT_GOODS_DESCRIPTION);
                                if (profile.getDefaultGoodsDescription() != null && profile.getDefaultGoodsDescription().equalsIgnoreCase(value))
                                    continue;
                                profile.setDefaultGoodsDescription(value);
                                DBDirect.getInstance().updateDB_defaultGoodsDescription(profile, value);
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.getLogger().logWarning("[FSVL001] " + e.getMessage(), true);
                    }
                }
                if (AppConfiguration.getInstance().isDebugMode()) {
                    final String message = String.format("[%s] RELOADED FROM ONLINE RESOURCE: %s", AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev(), url);
                    AppUtils.getLogger().logDebugInfo(this.getClass(), "GOODS DESCRIPTIONS READ", message);
                }
                return true;
            }
            return true;
        } catch (Exception e) {
            AppUtils.getLogger().logException(e);
            return false;
        }
    }
}
