/*
 * Checks an online repository for a newer postal-code data set for the configured default country
 * and, when one exists, downloads, verifies and imports it into the data source. The outer run
 * works only when the proxy settings report an internet connection. It runs a nested runnable
 * inside a modal progress dialog on a separate thread. That runnable compares the online version
 * with the one stored in system variables, downloads a zip and its checksum, unpacks the zip to a
 * temp folder and passes the files to readers that the data source imports. Both runs write one
 * shared flag, which callers read through isPostalCodesUpdateSuccess once run returns.
 */
package rs.cynelin.expedit.cclient.gui.updaters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Version;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.utils.UNLInternationalRoutingReader;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;

public class PostalCodesOnlineUpdater implements IRunnableWithProgress {
  
	/**
	 * Outcome of the latest run, written from both the outer and the nested runnable.
	 */
	private boolean m_postalCodesUpdateSuccess = false;

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
    // Reset first, so a run that fails before reaching any success point reports false.
    setPostalCodesUpdateSuccess(false);
    // 1) check for internet connection:
    boolean hasInternetConnection = ProxySettings.getInstance().hasInternetConnection();
    // Without a connection the update is skipped but reported as successful, so callers do not
    // treat being offline as a failure.
    if (hasInternetConnection) {
      // 2) check for latest version: 
		  try {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
        // With fork set to true the runnable runs off the UI thread, and with cancelable set to
        // false the dialog offers no cancel button; the call blocks until the runnable ends.
        dialog.run(true, false, new IRunnableWithProgress() {

          @Override
          public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            try {
              String httpProtocol = NetworkUtils.getHttpProtocol();
              String countryAbbreviation = AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev();
              countryAbbreviation = countryAbbreviation.toLowerCase();
              // The country abbreviation is lower-cased, and all three files fetched below sit
              // under this base URL.
              String repositoryBaseURL = String.format("%s://updates.vendor.example/resources/%s/postalCodes", httpProtocol, countryAbbreviation);
              // read newest found online version:
              String onlineVersion = URLUtils.readURLtoString(repositoryBaseURL + "/version.txt?tm=" + System.currentTimeMillis());
              onlineVersion = onlineVersion.trim();
              
              // A string that is not a valid OSGi version throws IllegalArgumentException, which
              // the generic catch below logs without setting the flag to true.
              Version newVersion = new Version(onlineVersion.trim());
              String myVersion = DBHandlerSysVars.getSysVar(SYSVARS.SYS_POSTALCODES_VERSION);
              Version version = null;
              // With no stored version the download always happens. Example: stored 1.2.0 and
              // online 1.1.5 give compareTo > 0, so the data counts as current and only the fetch
              // time is recorded.
              if (myVersion != null) {
                version = Version.parseVersion(myVersion);
                if (version.compareTo(newVersion) >= 0) {
                  setPostalCodesUpdateSuccess(true);
                  DBHandlerSysVars.saveVar(SYSVARS.SYS_POSTALCODES_LASTFETCH_TIMESTAMP, Long.toString(System.currentTimeMillis()));
                  return;
                }
              }
                
              // if myVersion is null or older autoupdate postalcodes
              // read checksum file: 
              SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.ApplicationWorkbenchAdvisor_6, IProgressMonitor.UNKNOWN);
              Thread.sleep(500);
              // The checksum is fetched before the archive so the download can be checked as soon
              // as it finishes.
              String checksum = URLUtils.readURLtoString(repositoryBaseURL + "/checksum.txt?tm=" + System.currentTimeMillis());
              // download zip
              File zipFile = File.createTempFile("update", ".zip");
              zipFile.deleteOnExit();
              Thread.sleep(500);
              URLUtils.downloadFile(repositoryBaseURL + "/update.zip?tm=" + System.currentTimeMillis(), zipFile, subMonitor.newChild(99), 99, String.format(Messages.UpdateHandler_11, "Example Vendor"));
              // compute checksum of zip and compare it with checksum file content:
              String checksumZip = FileUtils.getChecksum(zipFile);
              // An exact string match is required. On a mismatch nothing is imported and the
              // stored version stays as it was, so the next run tries again.
              if (checksum.equals(checksumZip)) {
                // delete old files and unzip:
                subMonitor.subTask(Messages.UpdateHandler_12);
                // The folder sits beside the temp zip and is deleted and recreated, so files left
                // by an earlier run cannot be imported.
                File updateFolder = new File(zipFile.getParentFile(), "postalCodes");
                if (updateFolder.isDirectory()) {
                  org.apache.commons.io.FileUtils.deleteDirectory(updateFolder);
                }
                updateFolder.mkdir();
                URLUtils.unpackArchive(zipFile, updateFolder);
                // start the import process
                subMonitor.subTask(Messages.UpdateHandler_14);

                subMonitor.subTask(Messages.ApplicationWorkbenchWindowAdvisor_8);
                // The postal-code file is required. If it is missing, FileInputStream throws
                // FileNotFoundException, an IOException handled below, and the version is not
                // saved.
                File plzrFile = new File(updateFolder, "plzr_1.unl");
                InputStream fis = new FileInputStream(plzrFile);
                UNLPlzrReader unlReader = new UNLPlzrReader(fis);
                fis.close();
                DataSourceManager.getDataSource().initPostalCodes(unlReader, monitor, 1000);
                AppUtils.getLogger().logInfo("Postal codes updated from online repository.", true);
                // import local services    
                File svczFile = new File(updateFolder, "svcz_1.unl");
                fis = new FileInputStream(svczFile);
                UNLSvczReader svczReader = new UNLSvczReader(fis);
                fis.close();
                DataSourceManager.getDataSource().initLocalServices(svczReader, monitor, 1000);
                AppUtils.getLogger().logInfo("Local services updated from online repository.", true);
                
                // import international routes:
                File intlRoutesFile = new File(updateFolder, "lanx_1.unl");
                // The international routes file is optional, and its import is skipped when the
                // archive lacks it.
                if (intlRoutesFile.exists()) {
                  fis = new FileInputStream(intlRoutesFile);
                  UNLInternationalRoutingReader unlLanxReader = new UNLInternationalRoutingReader(fis);
                  fis.close();
                  DataSourceManager.getDataSource().initInternationalRouting(unlLanxReader, monitor, 1000);
                  AppUtils.getLogger().logInfo("International routes updated from online repository.", true);
                }
                
                // save new version to system variables after import has been successfully made:
                DBHandlerSysVars.saveVar(SYSVARS.SYS_POSTALCODES_VERSION, newVersion.toString());
                // The version is stored only after every import has finished, so a run that fails
                // part way downloads again next time.
                DBHandlerSysVars.saveVar(SYSVARS.SYS_POSTALCODES_LASTFETCH_TIMESTAMP, Long.toString(System.currentTimeMillis()));
                setPostalCodesUpdateSuccess(true);
              } else {
                AppUtils.getLogger().logError(String.format(Messages.UpdateHandler_16, repositoryBaseURL));
                setPostalCodesUpdateSuccess(false);
              }
            } catch (IOException e) {
              setPostalCodesUpdateSuccess(false);
              AppUtils.getLogger().logWarning("Cannot download file: " + e.getMessage(), true);
            } catch (Exception e) {
              AppUtils.getLogger().logException(e);
            }
          }
        });
      } catch (InvocationTargetException e) {
        setPostalCodesUpdateSuccess(false);
        AppUtils.getLogger().logException(e);
        GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
      } catch (InterruptedException e) {
        AppUtils.getLogger().logException(e);
      }
    } else {
      // no internet connection: skip the update
      setPostalCodesUpdateSuccess(true);
    }
    // Cancellation is checked on the outer monitor after the work ends and reaches the caller as
    // an InterruptedException.
    monitor.done();
    if (monitor.isCanceled()) {
      throw new InterruptedException(Messages._OPERATION_CANCELLED);
    }
	}

  protected void setPostalCodesUpdateSuccess(boolean postalCodesUpdateSuccess) {
    m_postalCodesUpdateSuccess = postalCodesUpdateSuccess;
  }

  public boolean isPostalCodesUpdateSuccess() {
    return m_postalCodesUpdateSuccess;
  }

}
