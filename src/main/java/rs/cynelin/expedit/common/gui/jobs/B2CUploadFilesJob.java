/*
 * Periodically uploads every regular file in the all-users b2c/outbox folder with
 * URLUtils.uploadFile and then moves it into b2c/sent. Each run reschedules itself, so once
 * scheduled the job keeps running until shutdown.
 */
package rs.cynelin.expedit.common.gui.jobs;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Uploads the files of the B2C partner's outbox (<code>&lt;workspace&gt;/users/b2c/outbox</code>) to its web service
 * with HTTP PUT and moves each uploaded one to <code>users/b2c/sent</code>; runs again every minute.
 */
public class B2CUploadFilesJob extends Job
{
    /**
     * Delay between two passes over the outbox after a full run.
     */
    private static final long INTERVAL_MS = 60 * 1000L;

    public B2CUploadFilesJob()
    {
        super("");
    }

    @Override
    protected IStatus run(IProgressMonitor p_monitor)
    {
        // Returns without rescheduling, which ends the self-rescheduling chain during shutdown.
        if (SessionDataProvider.isShutdownInProgress())
        {
            return Status.CANCEL_STATUS;
        }

        // The session is not ready yet: the job checks again after 300 ms instead of waiting a
        // full minute.
        if (!SessionDataProvider.isSessionDataProviderCreated())
        {
            schedule(300);
            return Status.OK_STATUS;
        }

        // Offline: the job retries after 1.5 s, and the files stay in the outbox.
        if (!ProxySettings.getInstance().hasInternetConnection())
        {
            schedule(1500);
            return Status.OK_STATUS;
        }

        File b2cFolder = new File(WorkspaceUtils.getAllUsersDataFolder(), "b2c");
        // listFiles returns null when the outbox does not exist; the filter leaves out subfolders.
        File[] files = new File(b2cFolder, "outbox").listFiles(File::isFile);
        if (files != null && files.length > 0)
        {
            File sentFolder = new File(b2cFolder, "sent");
            // Created before the first move so that the move has a target folder.
            sentFolder.mkdirs();
            p_monitor.beginTask(getName(), files.length);
            for (File file : files)
            {
                try
                {
                    // URLEncoder turns a space into "+", which is not a space inside a URL path,
                    // so "+" is replaced by "%20": "a b.csv" becomes "a%20b.csv".
                    URLUtils.uploadFile(String.format("%s://b2c.partner.example/ws/upload/%s", NetworkUtils.getHttpProtocol(),
                            URLEncoder.encode(file.getName(), StandardCharsets.UTF_8).replace("+", "%20")), file);
                    // Reached only after a successful upload. A failed file stays in the outbox
                    // and is retried on the next run. REPLACE_EXISTING overwrites an earlier sent
                    // file of the same name.
                    Files.move(file.toPath(), new File(sentFolder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                catch (IOException e)
                {
                    AppUtils.getLogger().logWarning("B2C upload failed, retried later: " + e.getMessage(), true);
                }
                p_monitor.worked(1);
            }
            p_monitor.done();
        }

        // Schedules the next pass one minute after this one ends, whether or not any file failed.
        schedule(INTERVAL_MS);
        return Status.OK_STATUS;
    }
}
