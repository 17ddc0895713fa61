/*
 * A self-rescheduling UI job that polls a folder for shipment files and, while a user is logged in
 * and the auto import perspective is active, loads them into the auto-import shipment editor and
 * fires the save command. Each run handles at most the first matching file. It then renames that
 * file with a suffix recording the outcome (.done, .invalid, .notProcessed), so its name no longer
 * matches the filter. Files saved but not renamable are kept in an in-memory set instead. Every
 * return except the shutdown checks reschedules the job, so polling continues until shutdown.
 */
package rs.cynelin.expedit.cclient.jobs;

import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.handlers.common.SaveRecordHandler;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.EAutoImportShipmentMethod;

/**
 * Extends UIJob so each run happens on the display thread, which the editor lookup and command
 * execution below rely on.
 */
public class AutoImportShipmentJob extends UIJob {

    /**
     * Read once when the job is constructed and used as the schedule delay after each folder
     * check; configuration changes made later do not affect this instance.
     */
    private final int m_checkFolderInterval = AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportCheckFolderIntervalMS();

    /**
     * Files saved that could not be renamed: they are not imported again.
     */
    private final Set<File> m_savedFiles = new HashSet<File>();

    /**
     * Saved files that could not be renamed live in m_savedFiles only for this job instance, so
     * after a restart they would match the filter again.
     */
    public AutoImportShipmentJob() {
        super("");
    }

    private int getCheckFolderInterval() {
        return m_checkFolderInterval;
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        // Returning without scheduling is the only way the polling loop ends.
        if (SessionDataProvider.isShutdownInProgress()) {
            return Status.CANCEL_STATUS;
        }

        // Before a session exists or a user is logged in there is no user profile to read, so the
        // job just retries every 200 ms.
        if (!SessionDataProvider.isSessionDataProviderCreated()) {
            this.schedule(200);
            return Status.OK_STATUS;
        }

        if (!SessionDataProvider.getInstance().isUserLoggedIn()) {
            this.schedule(200);
            return Status.OK_STATUS;
        }

        //Search for auto import shipment files
        final SessionDataProvider sessionDataProvider = SessionDataProvider.getInstance();
        final UserProfile userProfile = sessionDataProvider.getDataProvider().getUserProfile();

        // Resolved once per run and captured by the filter below, so all files in one listing are
        // judged by the same method.
        final EAutoImportShipmentMethod autoImportShipmentMethod = EAutoImportShipmentMethod.getValueOfSafely(userProfile.getAutoImportShipmentMethod());

        // Outside the auto import perspective nothing is scanned; the job keeps a short 200 ms
        // poll so it reacts quickly once the perspective is opened.
        if (sessionDataProvider.isAutoImportPerspectiveActive()) {
            //Get auto import shipment folder
            String autoImportShipmentFolder = userProfile.getAutoImportShipmentFolder();
            // A null or blank per-user folder falls back to the application-wide auto import
            // folder.
            if (autoImportShipmentFolder == null ||
                autoImportShipmentFolder.trim().length() == 0) {
                autoImportShipmentFolder = AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportFolder();
            }

            final File folder = new File(autoImportShipmentFolder);
            // A missing, unreadable or non-directory path is retried every 1000 ms rather than at
            // the configured interval.
            if (folder.canRead() && folder.isDirectory()) {
                //Accept only files matching the auto import method
                File[] files = folder.listFiles(
                    new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Built from the directory and name, like the entries listFiles
                            // returns, so it compares equal to a File stored in m_savedFiles.
                            if (m_savedFiles.contains(new File(dir, name))) {
                                return false;
                            }
                            String lowerCaseName = name.toLowerCase();

                            // Matching is case-insensitive because the name is lowercased first:
                            // "ORDER.CSV" is accepted under both CIF and PROFILE, while
                            // "order.xlsx" is accepted only under PROFILE.
                            switch (autoImportShipmentMethod) {
                            case CIF:
                                return lowerCaseName.endsWith(EExternalDataFormat.CSV.getExtension(true));
                            case PROFILE:
                                if (lowerCaseName.endsWith(EExternalDataFormat.CSV.getExtension(true)) ||
                                    lowerCaseName.endsWith(EExternalDataFormat.TXT.getExtension(true)) ||
                                    lowerCaseName.endsWith(EExternalDataFormat.XLS.getExtension(true)) ||
                                    lowerCaseName.endsWith(EExternalDataFormat.XLSX.getExtension(true))
                                    ) {
                                    return true;
                                }
                                else {
                                    return false;
                                }
                            // Any other method accepts no file, so nothing is imported.
                            default:
                                return false;
                            }
                        }
                    }
                );

                //Is there any file
                if (files != null &&
                    files.length != 0) {
                    //Pick the active editor (this is the editor for import shipment data)
                    final AbstractRecordEditorView<?> view = WorkbenchUtils.findEditorView();
                    // If the active editor is not the auto-import editor, or it is not ready, the
                    // files stay untouched and are tried again after the interval.
                    if (view instanceof ShipmentEditorView_AutoImport) {
                        final ShipmentEditorView_AutoImport editor = (ShipmentEditorView_AutoImport) view;
                        if (editor.isReady()) {
                            //Load first file...
                            final File file = files[0];
                            final boolean isRecordLoaded = editor.loadFileRecord(file);
                            // Loading can take a while, and shutdown may have begun meanwhile; the
                            // job then stops without saving or renaming the file.
                            if (SessionDataProvider.isShutdownInProgress()) {
                                return Status.CANCEL_STATUS;
                            }

                            if (isRecordLoaded) {
                                final IHandlerService handlerService = editor.getSite().getService(IHandlerService.class);
                                try {
                                    //Get flags
                                    final boolean printStickerManually = AppConfiguration.getInstance().getClientAppConfiguration().getAutoImportPrintManually();

                                    final WorkspaceConfigurationProfile configurationProfile = userProfile.getWorkspaceConfigurationProfile();
                                    final boolean printsSticker = configurationProfile.getEditorShipmentSavePrintsSticker();
                                    // Temporarily forces the sticker-printing-on-save flag to the
                                    // opposite of the manual-print setting, so stickers are
                                    // printed on save unless manual printing is configured; the
                                    // finally block restores the user's own value even if the save
                                    // command throws.
                                    configurationProfile.setEditorShipmentSavePrintsSticker(!printStickerManually);
                                    try {
                                        //Fire save command...
                                        handlerService.executeCommand(SaveRecordHandler.ID, null);
                                    }
                                    finally {
                                        configurationProfile.setEditorShipmentSavePrintsSticker(printsSticker);
                                    }

                                    //After successful save, rename file...
                                    {
                                        // A leftover .done file with the same name is deleted
                                        // first so the rename does not collide with it.
                                        File renamedFile = new File(file.getAbsolutePath() + ".done");
                                        if (renamedFile.exists()) {
                                            renamedFile.delete();
                                        }

                                        // If the rename fails, the file is remembered so the
                                        // filter skips it and the same shipment is not saved
                                        // twice.
                                        if (!file.renameTo(renamedFile)) {
                                            m_savedFiles.add(file);
                                            AppUtils.getLogger().logError("Auto import: saved but not renamed: " + file.getAbsolutePath(), true);
                                        }
                                    }
                                }
                                catch (Exception x) {
                                    //Log it
                                    AppUtils.getLogger().logException(x);

                                    // Any failure in the save or the .done rename ends up here;
                                    // the file is marked .invalid, but that rename's result is not
                                    // checked, so if it fails the file is picked up again next
                                    // run.
                                    try {
                                        //Rename the file as invalid
                                        File renamedFile = new File(file.getAbsolutePath() + ".invalid");
                                        if (renamedFile.exists()) {
                                            renamedFile.delete();
                                        }

                                        file.renameTo(renamedFile);
                                    }
                                    catch (Exception x2) {
                                        AppUtils.getLogger().logError(x2.getMessage(), true);
                                    }
                                }
                            }
                            else {
                                //Rename file as 'notProcessed'
                                try {
                                    // A file the editor could not load is marked .notProcessed so
                                    // it is not retried.
                                    File renamedFile = new File(file.getAbsolutePath() + ".notProcessed");
                                    if (renamedFile.exists()) {
                                        renamedFile.delete();
                                    }

                                    file.renameTo(renamedFile);
                                }
                                catch (Exception x) {
                                    //Log it
                                    AppUtils.getLogger().logError(x.getMessage(), true);
                                }
                            }

                            //Reschedule...
                            this.schedule(getCheckFolderInterval());
                            // Only one file is handled per run; the next waiting file is imported
                            // after a full check interval.
                            return Status.OK_STATUS;
                        }
                        else {
                            //Reschedule...
                            this.schedule(getCheckFolderInterval());
                            return Status.OK_STATUS;
                        }
                    }
                    else {
                        //Reschedule...
                        this.schedule(getCheckFolderInterval());
                        return Status.OK_STATUS;
                    }
                }

                // No matching files were found, so the folder is checked again after the
                // configured interval.
                this.schedule(getCheckFolderInterval());
                return Status.OK_STATUS;
            }
            else {
                //Reschedule with a longer timeout...
                this.schedule(1000);
                return Status.OK_STATUS;
            }
        }
        else {
            this.schedule(200);
            return Status.OK_STATUS;
        }
    }
}
