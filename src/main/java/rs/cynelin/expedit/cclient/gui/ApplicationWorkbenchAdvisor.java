/*
 * Runs the client application's workbench lifecycle. It configures the workbench, prepares logging
 * and the Derby data source before any window opens, pulls postal-code and delivery-day tables
 * from an online repository, seeds demo users, and stops the data source at exit. The platform
 * calls initialize, preStartup, postStartup, preShutdown and postShutdown in that order, and
 * preStartup closes the starting workbench and returns early on each fatal condition it detects.
 * The online checks record their outcome in two fields. postStartup reads the postal-code one to
 * warn the user or allow login, and blocks login for a Slovak default country once the last
 * recorded fetch is over 48 hours old. Most other state lives in shared singletons such as
 * AppConfiguration, DataSourceManager, ProxySettings and the system variables read and written
 * through DBHandlerSysVars.
 */
package rs.cynelin.expedit.cclient.gui;

import e10.TrackingSerie;
import e10.UserLicence;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.registry.ActionSetRegistry;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.osgi.framework.Version;

import rs.cynelin.expedit.cclient.gui.perspectives.LoginResellerPerspective;
import rs.cynelin.expedit.cclient.jobs.AllJobsStarter;
import rs.cynelin.expedit.cclient.logger.AppLogger;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.EApplicationType;
import rs.cynelin.expedit.common.cipher.CipherUtils;
import rs.cynelin.expedit.common.gui.ApplicationWorkbenchWindowAdvisor;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.utils.DBOptimizer;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.common.logger.ISysLogger;
import rs.cynelin.expedit.common.logger.NullLogger;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.network.ProxySettings;
import rs.cynelin.expedit.common.types.EJVMArchitecture;
import rs.cynelin.expedit.common.types.SYSVARS;
import rs.cynelin.expedit.common.utils.FileUtils;
import rs.cynelin.expedit.common.utils.OSUtils;
import rs.cynelin.expedit.common.utils.StringUtils;
import rs.cynelin.expedit.common.utils.URLUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.EMandatsShipping;
import rs.cynelin.expedit.datamodel.datasource.DataSourceManager;
import rs.cynelin.expedit.datamodel.datasource.IDataSource;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerBillingOption;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerServices;
import rs.cynelin.expedit.datamodel.dbhandler.DBHandlerSysVars;
import rs.cynelin.expedit.datamodel.types.DataTypesFactory;
import rs.cynelin.expedit.datamodel.types.EBillingOption;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.types.EDeliveryMethod;
import rs.cynelin.expedit.datamodel.types.EServiceCode;
import rs.cynelin.expedit.datamodel.types.EUserLicenceType;
import rs.cynelin.expedit.datamodel.types.EUserProfileType;
import rs.cynelin.expedit.datamodel.types.PostalCode;
import rs.cynelin.expedit.datamodel.utils.SQLUtils;
import rs.cynelin.expedit.datamodel.utils.UNLDeliveryDaysReader;
import rs.cynelin.expedit.datamodel.utils.UNLInternationalRoutingReader;
import rs.cynelin.expedit.datamodel.utils.UNLPlzrReader;
import rs.cynelin.expedit.datamodel.utils.UNLSvczReader;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * Workbench advisor for the client application. Its only own state is the pair of update outcome
 * flags, written during preStartup and read in postStartup; everything else goes through
 * application-wide singletons.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{
    /**
     * Outcome of the postal-code check; starts false. preStartup sets it true directly when the
     * configured customer needs no check. Otherwise the check sets it true when the stored version
     * is current, after a verified install, or when there is no internet connection. postStartup
     * treats false as a failed update and true as permission to log in. It also stays false when
     * the data source reported a non-fatal error, because the update branch is never reached then.
     */
    private boolean m_postalCodesUpdateSuccess = false;
    /**
     * Outcome of the delivery-days check, set like the postal-code flag: by the online check for
     * the one customer configuration that needs delivery days, and directly to true for every
     * other configuration.
     */
    private boolean m_deliveryDaysUpdateSuccess = false;
    
    /**
     * Every workbench window gets the shared window advisor built from that window's configurer.
     */
    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
    {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }
    
    /**
     * A reseller licence without a loaded reseller profile opens LoginResellerPerspective first,
     * so a reseller profile is chosen before anything else. Every other case, including a reseller
     * whose profile is already set, opens the system perspective from AppConstants. The licence
     * type is a string compared with the enum's name, so it must be stored exactly as RESELLER for
     * the first branch to apply.
     */
    public String getInitialWindowPerspectiveId()
    {
        final DataProvider dataProvider = DataProvider.getInstance();
        if (EUserLicenceType.RESELLER.name().equals(dataProvider.getUserLicence().getLicenceType()) && dataProvider.getResellerProfile() == null)
        {
            return LoginResellerPerspective.ID;
        }
        return AppConstants.INITIAL_SYSTEM_PERSPECTIVE_ID;
    }
    
    @Override
    public void initialize(IWorkbenchConfigurer configurer)
    {
        // The base class stores the configurer here, so the call must come before anything that
        // relies on the workbench configurer.
        super.initialize(configurer);
        // Marks every registered action set as not initially visible, so contributed menus and
        // toolbars stay hidden unless a perspective turns them on. This goes through the
        // workbench's internal registry.
        ActionSetRegistry reg = WorkbenchPlugin.getDefault().getActionSetRegistry();
        for (IActionSetDescriptor actionSet : reg.getActionSets())
        {
            actionSet.setInitiallyVisible(false);
        }
        // Enabling an empty set of activity ids disables every activity, which hides all UI
        // contributions bound to activities.
        final IWorkbenchActivitySupport workbenchActivitySupport = PlatformUI.getWorkbench().getActivitySupport();
        workbenchActivitySupport.setEnabledActivityIds(Collections.EMPTY_SET);
        // With save-and-restore off, window and perspective layout is neither written at exit nor
        // restored at start, so each run begins from getInitialWindowPerspectiveId.
        configurer.setSaveAndRestore(false);
    }
    
    @Override
    public void preStartup()
    {
        // The application type, perspective ids and loggers are set before anything else because
        // every later step, including the configuration warning just below, logs through
        // AppUtils.getLogger().
        super.preStartup();
        
        AppUtils.setApplicationType(EApplicationType.CLIENT);
        GUIUtils.setInitialSystemPerspectiveID(AppConstants.INITIAL_SYSTEM_PERSPECTIVE_ID);
        GUIUtils.setInitialUserPerspectiveID(AppConstants.INITIAL_USER_PERSPECTIVE_ID);
        
        final ISysLogger logger = new AppLogger();
        AppUtils.setLogger(logger);
        
        final ISysLogger adminLogger = new NullLogger();
        AppUtils.setAdminLogger(adminLogger);
                
        final AppConfiguration appConfiguration = AppConfiguration.getInstance();
        // An invalid configuration ends startup. The user sees a warning naming the application,
        // the error is logged, and the starting workbench is closed when one exists. Returning
        // here leaves the data source type unset, so none of the steps below may run after this
        // branch.
        if (!appConfiguration.isConfigurationValid())
        {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages._WARNING, String.format(Messages.ApplicationWorkbenchAdvisor_1, AppUtils.APPLICATION_TITLE));
            AppUtils.getLogger().logError(Messages.ApplicationWorkbenchAdvisor_1, true);
            IWorkbench workbench = PlatformUI.getWorkbench(); 
            if(workbench != null) 
            {
                GUIUtils.closeStartingWorkbench();
            }
            return;
        }
        
        // The data source type has to be chosen before DataSourceManager.getDataSource() is used
        // anywhere. Network mode only selects the Derby network client and starts nothing locally.
        // Embedded mode starts the Derby engine inside this process, which postShutdown stops
        // again.
        if (appConfiguration.isNetworkMode())
        {
            AppUtils.getLogger().logInfo("NETWORK MODE", true);
            DataSourceManager.setDataSourceType(DataSourceManager.DataSourceType.DERBY_NETWORK_CLIENT);
        }
        else
        {
            DataSourceManager.setDataSourceType(DataSourceManager.DataSourceType.DERBY_EMBEDDED);
            DataSourceManager.getDataSource().startDataSource();
            // Only in embedded mode, and only when the client configuration enables the check, a
            // workspace detected as a clone of another installation ends startup with a warning.
            // The embedded data source has already been started by then.
            if (appConfiguration.getClientAppConfiguration().getCheckCloneWS() && WorkspaceUtils.isCloneInstance())
            {
                String message = String.format(Messages.ApplicationWorkbenchAdvisor_0, AppUtils.APPLICATION_TITLE);
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages._WARNING, message);
                AppUtils.getLogger().logError(message, true);
                GUIUtils.closeStartingWorkbench();
                return;
            }
        }

        // Debug mode writes an extended environment report: OS type, JVM bitness, raw
        // architecture, Java versions and workspace folders, then every property in propertiesMap
        // with its description. The LinkedHashMap keeps insertion order, so the log lists the
        // properties in the order they are put here. Outside debug mode only the OS name and the
        // runtime version are logged.
        if (appConfiguration.isDebugMode())
        {
            Map<String, String> propertiesMap = new LinkedHashMap<String, String>();
            propertiesMap.put("java.version", "Java Runtime Environment version");
            propertiesMap.put("java.vendor", "Java Runtime Environment vendor");
            propertiesMap.put("java.vendor.url", "Java vendor URL");
            propertiesMap.put("java.home", "Java installation directory");
            propertiesMap.put("java.vm.specification.version", "Java Virtual Machine specification version");
            propertiesMap.put("java.vm.specification.vendor", "Java Virtual Machine specification vendor");
            propertiesMap.put("java.vm.specification.name", "Java Virtual Machine specification name");
            propertiesMap.put("java.vm.version", "Java Virtual Machine implementation version");
            propertiesMap.put("java.vm.vendor", "Java Virtual Machine implementation vendor");
            propertiesMap.put("java.vm.name", "Java Virtual Machine implementation name");
            propertiesMap.put("java.specification.version", "Java Runtime Environment specification version");
            propertiesMap.put("java.specification.vendor", "Java Runtime Environment specification vendor");
            propertiesMap.put("java.specification.name", "Java Runtime Environment specification name");
            propertiesMap.put("java.class.version", "Java class format version number");
            propertiesMap.put("java.class.path", "Java class path");
            propertiesMap.put("java.library.path", "List of paths to search when loading libraries");
            propertiesMap.put("java.io.tmpdir", "Default temp file path");
            propertiesMap.put("java.compiler", "Name of JIT compiler to use");
            propertiesMap.put("java.ext.dirs", "Path of extension directory or directories");
            propertiesMap.put("os.name", "Operating system name");
            propertiesMap.put("os.arch", "Operating system architecture");
            propertiesMap.put("os.version", "Operating system version");
            propertiesMap.put("file.separator", "File separator");
            propertiesMap.put("path.separator", "Path separator");
            propertiesMap.put("line.separator", "Line separator");
            propertiesMap.put("user.name", "User's account name");
            propertiesMap.put("user.home", "User's home directory");
            propertiesMap.put("user.dir", "User's current working directory");

            final Class<ApplicationWorkbenchAdvisor> sourceClass = ApplicationWorkbenchAdvisor.class;
            AppUtils.getLogger().logDebugInfo(sourceClass, "OS TYPE", OSUtils.getOS().name());
            // Bitness comes from OSUtils, and any value other than JVM_64_BIT is reported as
            // 32-Bit.
            AppUtils.getLogger().logDebugInfo(sourceClass, "JAVA ARCHITECTURE", (OSUtils.getJVMArchitecture() == EJVMArchitecture.JVM_64_BIT) ? "64-Bit" : "32-Bit");
            AppUtils.getLogger().logDebugInfo(sourceClass, "SUN DATA MODEL", System.getProperty("sun.arch.data.model"));
            AppUtils.getLogger().logDebugInfo(sourceClass, "ARCH", System.getProperty("os.arch"));            
            AppUtils.getLogger().logDebugInfo(sourceClass, "JAVA VERSION", System.getProperty("java.version"));
            AppUtils.getLogger().logDebugInfo(sourceClass, "JRE", System.getProperty("java.runtime.version"));
            AppUtils.getLogger().logDebugInfo(sourceClass, Messages.ApplicationWorkbenchAdvisor_8, WorkspaceUtils.getRootFolderQuiet());

            for (String key : propertiesMap.keySet())
            {
                // Each entry is labelled "key [description]", for example "os.arch [Operating
                // system architecture]", next to the live value. System.getProperty returns null
                // for a property the running JVM does not define, such as java.compiler or
                // java.ext.dirs on newer runtimes, and that null is passed on as the value.
                AppUtils.getLogger().logDebugInfo(sourceClass, String.format("%s [%s]", key, propertiesMap.get(key)), System.getProperty(key));
            }

            if (appConfiguration.isNetworkMode())
            {
                AppUtils.getLogger().logDebugInfo(sourceClass, "MODE","NETWORK MODE");    
            }

            AppUtils.getLogger().logDebugInfo(sourceClass, Messages.ApplicationWorkbenchAdvisor_8, WorkspaceUtils.getRootFolderQuiet());    
            AppUtils.getLogger().logDebugInfo(sourceClass, Messages.ApplicationWorkbenchAdvisor_8, WorkspaceUtils.getDatabasesFolder().getAbsolutePath());    
        }
        else
        {
            AppUtils.getLogger().logInfo("OS: " + System.getProperty("os.name"), true);
            AppUtils.getLogger().logInfo("JAVA: " + System.getProperty("java.runtime.version"), true);
        }
          
        // The JVM temp folder must accept new files, because the online updates below download
        // their archives with File.createTempFile. If the probe fails, the user is told which
        // folder is read-only and startup stops before the database is set up.
        boolean tempIsWritable = checkIfTempIsWritable();
        if (!tempIsWritable)
        {
            MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages._WARNING, String.format(Messages._MSG_FOLDER_XX_NOT_WRITABLE, System.getProperty("java.io.tmpdir")));
            GUIUtils.closeStartingWorkbench();
            return;  
        }
        // Database setup and upgrades run synchronously here. Only afterwards is the data source's
        // error state inspected.
        checkDataSourceInitialized();

        // After a data source error, startup stops only when another instance is already using the
        // database, or in network mode where the local server could not be reached. Any other
        // error lets startup continue without loading proxy settings or running the online checks.
        // Both update flags then stay false, and createDemoUsers returns early in postStartup.
        if (DataSourceManager.getDataSource().isDataSourceErrorOccured())
        {
            IDataSource dataSource = DataSourceManager.getDataSource();
            if (dataSource.isAnotherDataSourceInstanceIsRunning())
            {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages._WARNING, String.format(Messages.ApplicationWorkbenchWindowAdvisor_1, AppUtils.APPLICATION_TITLE));
                GUIUtils.closeStartingWorkbench();
                return;
            }
            else if (appConfiguration.isNetworkMode())
            {
                MessageDialog.openWarning(Display.getDefault().getActiveShell(), Messages._WARNING, String.format(Messages.ErrorConnectingToLocalServer, AppUtils.APPLICATION_TITLE));
                GUIUtils.closeStartingWorkbench();
                return;
            }
        }
        else
        {
            ProxySettings proxySettings = ProxySettings.getInstance();
            // Proxy settings are loaded from system variables only while ProxySettings is not yet
            // initialized. A missing HAS_NET_CONNECTION variable (null) leaves the connection flag
            // as it is. Host, port, user name and password are passed as stored, including nulls.
            if (!proxySettings.isInitialized())
            {
                Boolean hasConnectionVar = DBHandlerSysVars.getSysVarAsBoolean(SYSVARS.HAS_NET_CONNECTION);
                if (hasConnectionVar != null)
                {
                    proxySettings.setHasInternetConnection(hasConnectionVar);
                }
                proxySettings.setProxy(DBHandlerSysVars.getSysVar(SYSVARS.PROXY_HOST), 
                             DBHandlerSysVars.getSysVar(SYSVARS.PROXY_PORT),
                             DBHandlerSysVars.getSysVar(SYSVARS.PROXY_USERNAME),
                             DBHandlerSysVars.getSysVar(SYSVARS.PROXY_PASSWORD));
            }
            
            // Only these three customer configurations check for new postal codes online. For any
            // other configuration the postal step counts as successful, so postStartup allows
            // login without a warning.
            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA) ||
                WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) ||
                WorkspaceUtils.isConfiguredFor(null, ECustomer.SPS_SLOVAKIA))
            {
                checkForPostalCodesNewVersionOnline();
            }
            else
            {
                m_postalCodesUpdateSuccess = true;
            }   
            
            // Only one of the three configurations above also fetches delivery days. Every other
            // configuration marks that step successful at once.
            if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA))
            {
                checkForDeliveryDaysNewVersionOnline();
            }
            else
            {
                m_deliveryDaysUpdateSuccess = true;
            }
        }
    }    
    
    private void doShit()
    {
        
    }
    
    private StringBuffer formatUNLField(int value)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(value);
        sb.append(';');
        return sb;
    }

    private StringBuffer formatUNLField(String value)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(value.replaceAll("[\\s\r\n;]", " ").trim());
        sb.append(';');
        return sb;
    }
    
    /**
     * Probes the JVM temp folder by creating an empty file in it. deleteOnExit removes the probe
     * when the JVM ends rather than immediately. Any exception, including a security exception,
     * makes the probe report false.
     */
    private boolean checkIfTempIsWritable()
    {
        try
        {
            File file = File.createTempFile("expedit", ".loc");
            file.deleteOnExit();
        } 
        catch (final Exception e)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Runs once the first window is open. Demo users are created first, then the AllJobsStarter
     * background job is scheduled at DECORATE, the lowest job priority. It is neither a system job
     * nor a user job, so it is listed in the progress view without a blocking progress dialog. The
     * postal-code outcome decides the rest: success allows login, failure starts or continues the
     * warning flow.
     */
    @Override
    public void postStartup()
    {
        createDemoUsers();     
        
        AllJobsStarter job = new AllJobsStarter("");
        job.setSystem(false);
        job.setUser(false);
        job.setPriority(Job.DECORATE);
        job.schedule();
        
        // A failed postal-code update never calls setLoginAllowed here. The first failure, with no
        // fetch timestamp stored yet, saves the current time and shows the warning asynchronously.
        // That stored time starts the 48-hour grace period checked below.
        if (!m_postalCodesUpdateSuccess)
        {
            final String msgDialogText = String.format(Messages._MSG_WEBSITE_XX_NOT_REACHABLE, Messages._SITEURL_EXPEDIT_SUPPORT_COMMON, Messages._SITEURL_EXPEDIT_SUPPORT_DOCUMENTATION);
            String fetch = DBHandlerSysVars.getSysVar(SYSVARS.SYS_POSTALCODES_LASTFETCH_TIMESTAMP);
            if (fetch == null)
            {
                DBHandlerSysVars.saveVar(SYSVARS.SYS_POSTALCODES_LASTFETCH_TIMESTAMP, Long.toString(System.currentTimeMillis()));
                GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, msgDialogText);
            }
            else
            {
                try
                {
                    // The grace period is 48 * 60 * 60 * 1000 = 172,800,000 ms. For example, a
                    // fetch recorded 49 hours ago gives a gap of 176,400,000 ms, which is over the
                    // limit. A Slovak default country then has its login blocked before the
                    // warning appears; other countries only see the warning. Within the period,
                    // both branches show the same dialog and change nothing else.
                    final long lastFetch = Long.parseLong(fetch);
                    final long now = System.currentTimeMillis();
                    if (now - lastFetch > 48 * 60 * 60 * 1000)
                    {
                        if (AppConfiguration.getInstance().getDefaultCountryCode() == ECountryCode.SLOVAKIA)
                        {
                            SessionDataProvider.getInstance().setLoginBlocked();
                        }
                        // Buttons are numbered in array order, so OK returns 0 and the
                        // documentation button returns 1; the last argument makes OK the default
                        // button. Any other result just continues startup.
                        MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), 
                                Messages._WARNING,
                                null, 
                                msgDialogText, 
                                MessageDialog.WARNING,
                                new String[] { IDialogConstants.OK_LABEL, Messages._LBL_DOCUMENTATION}, 
                                0);
                        
                        int result = dialog.open();
                        if (result == 1) // Documentation
                        {
                            try 
                            {
                                // Opens the support documentation page in the system's external
                                // browser. A malformed URL or a failing browser is only logged and
                                // startup goes on.
                                PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(Messages._SITEURL_EXPEDIT_SUPPORT_DOCUMENTATION));
                            } 
                            catch (Exception ex) 
                            {
                                AppUtils.getLogger().logException(ex);
                            }
                        }
                    } 
                    else 
                    {
                        MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), 
                                Messages._WARNING,
                                null, 
                                msgDialogText, 
                                MessageDialog.WARNING,
                                new String[] { IDialogConstants.OK_LABEL, Messages._LBL_DOCUMENTATION}, 
                                0);
                                                
                        int result = dialog.open();
                        if (result == 1) // Documentation
                        {
                            try 
                            {
                                PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(Messages._SITEURL_EXPEDIT_SUPPORT_DOCUMENTATION));
                            } 
                            catch (Exception ex) 
                            {
                                AppUtils.getLogger().logException(ex);
                            }
                        }
                    }
                } 
                catch (Exception e) 
                {
                    // Reached when the stored timestamp is not a number, or when showing the
                    // warning throws. The same warning is shown without any login block, and the
                    // original exception is logged once the dialog has closed.
                    MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), 
                            Messages._WARNING,
                            null, 
                            msgDialogText, 
                            MessageDialog.WARNING,
                            new String[] { IDialogConstants.OK_LABEL, Messages._LBL_DOCUMENTATION}, 
                            0);
                    
                    int result = dialog.open();
                    if (result == 1) // Documentation
                    {
                        try 
                        {
                            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(Messages._SITEURL_EXPEDIT_SUPPORT_DOCUMENTATION));
                        } 
                        catch (Exception ex) 
                        {
                            AppUtils.getLogger().logException(ex);
                        }
                    }
                    
                    AppUtils.getLogger().logException(e);
                }
            }
        }
        else
        {
            // Only a successful or skipped postal-code update explicitly allows login.
            SessionDataProvider.getInstance().setLoginAllowed();
        }
    }
    
    /**
     * Writes the map of current proxy values from ProxySettings back to system variables, so the
     * proxy loading in preStartup finds them on the next start. Returning the base class's answer
     * leaves the decision whether shutdown may go ahead unchanged.
     */
    @Override
    public boolean preShutdown()
    {
        final ProxySettings ps = ProxySettings.getInstance();
        Map<SYSVARS, String> proxyVars = ps.getProxySettings();
        DBHandlerSysVars.saveVars(proxyVars);
        return super.preShutdown();
    }
    
    /**
     * A null family matches every job. All jobs, including the one scheduled in postStartup, are
     * cancelled and then awaited before the database is stopped, so none of them still uses it
     * afterwards. A cancelled or interrupted wait is logged, and shutdown continues.
     */
    @Override
    public void postShutdown() {
        IJobManager jobManager = Job.getJobManager();
        try 
        {
            jobManager.cancel(null);
            jobManager.join(null, null);
        } 
        catch (OperationCanceledException e) 
        {
            AppUtils.getLogger().logException(e);
        }
        catch (InterruptedException e) 
        {
            AppUtils.getLogger().logException(e);
        }
        
        // Only the embedded engine started by preStartup is stopped. In network mode the client
        // leaves the server alone.
        if (DataSourceManager.getDataSourceType().equals(DataSourceManager.DataSourceType.DERBY_EMBEDDED))
        {
            DataSourceManager.getDataSource().stopDataSource();
        }
        super.postShutdown();
    }
    
    /**
     * Fetches the newest postal-code, local-services and optional international-routing tables for
     * the default country and loads them into the data source. The outer runnable, run by
     * GUIUtils.runOperation, only checks the connection. The inner one does the network and
     * database work inside a ProgressMonitorDialog forked to a worker thread and not cancellable.
     * dialog.run blocks until that worker ends, so m_postalCodesUpdateSuccess is settled when this
     * method returns to preStartup.
     */
    private void checkForPostalCodesNewVersionOnline()
    {                
        final IRunnableWithProgress runnable = new IRunnableWithProgress()
        {   
            @Override 
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                // Reset first, so that any path below that does not set the flag reports failure.
                m_postalCodesUpdateSuccess = false;
                boolean hasInternetConnection = ProxySettings.getInstance().hasInternetConnection();
                if (hasInternetConnection)
                {
                    try 
                    {
                        ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
                        dialog.run(true, false, new IRunnableWithProgress() 
                        {
                            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
                            {
                                try
                                {
                                    final String httpProtocol = NetworkUtils.getHttpProtocol();
                                    // The repository path combines the protocol chosen by
                                    // NetworkUtils with the lower-cased country abbreviation and
                                    // ends in /postalCodes. version.txt, checksum.txt and
                                    // update.zip are all read under it. Each request appends tm
                                    // with the current milliseconds, so every URL is unique and no
                                    // cached copy is served.
                                    final String countryAbbreviation = AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev().toLowerCase();
                                    final String repositoryBaseURL = String.format("%s://common.updates.example/resources/%s/postalCodes", httpProtocol, countryAbbreviation);
                                    String versionStr = URLUtils.readURLtoString(repositoryBaseURL + "/version.txt?tm=" + System.currentTimeMillis()).trim();
                                    // Version(String) throws IllegalArgumentException for text
                                    // that is not a valid OSGi version. That exception lands in
                                    // the generic catch below, which only logs it.
                                    Version newVersion = new Version(versionStr);
                                    
                                    String myVersion = DBHandlerSysVars.getSysVar(SYSVARS.SYS_POSTALCODES_VERSION);
                                    // A stored version equal to or newer than the remote one means
                                    // nothing is downloaded. The fetch timestamp is still
                                    // refreshed, which restarts the 48-hour grace period used by
                                    // postStartup. For example, stored 1.2.0 against remote 1.2.0
                                    // compares as 0 and the check ends here. With no stored
                                    // version the download always runs.
                                    if (myVersion != null)
                                    {
                                        Version version = Version.parseVersion(myVersion);
                                        if (version.compareTo(newVersion) >= 0)
                                        {
                                            m_postalCodesUpdateSuccess = true;
                                            DBHandlerSysVars.saveVar(SYSVARS.SYS_POSTALCODES_LASTFETCH_TIMESTAMP, Long.toString(System.currentTimeMillis()));
                                            return;
                                        }
                                    }
                                    
                                    SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.ApplicationWorkbenchAdvisor_6, IProgressMonitor.UNKNOWN);
                                    Thread.sleep(500);
                                    String checksum = URLUtils.readURLtoString(repositoryBaseURL + "/checksum.txt?tm=" + System.currentTimeMillis());
                                    // The archive goes to a temp file that is removed when the JVM
                                    // exits. The download reports its progress through a child of
                                    // the sub-monitor.
                                    File zipFile = File.createTempFile("update", ".zip");
                                    zipFile.deleteOnExit();
                                    Thread.sleep(500);
                                    URLUtils.downloadFile(repositoryBaseURL + "/update.zip?tm=" + System.currentTimeMillis(), zipFile, subMonitor.newChild(99), 99, String.format(Messages.UpdateHandler_11, "Example Vendor"));
                                    String checksumZip = FileUtils.getChecksum(zipFile);
                                    // The archive is installed only when its computed checksum
                                    // equals the published checksum text. On a mismatch the
                                    // repository URL is logged as an error and no table is
                                    // touched.
                                    if (checksum.equals(checksumZip))
                                    {
                                        subMonitor.subTask(Messages.UpdateHandler_12);
                                        // The archive is unpacked into a postalCodes folder beside
                                        // the temp zip. Any folder left from an earlier run is
                                        // deleted first, so files from an older archive cannot be
                                        // read as part of the new one.
                                        File updateFolder = new File(zipFile.getParentFile(), "postalCodes");
                                        if (updateFolder.isDirectory())
                                        {
                                            org.apache.commons.io.FileUtils.deleteDirectory(updateFolder);
                                        }
                                        updateFolder.mkdir();
                                        URLUtils.unpackArchive(zipFile, updateFolder);
                                        subMonitor.subTask(Messages.UpdateHandler_14);
                                        subMonitor.subTask(Messages.ApplicationWorkbenchWindowAdvisor_8);

                                        // plzr_1.unl and svcz_1.unl are required. A missing file
                                        // raises FileNotFoundException, which is an IOException,
                                        // so the flag is false and a warning is logged. If only
                                        // svcz_1.unl is missing, the postal codes have already
                                        // been replaced while the stored version stays old, so the
                                        // next start downloads again.
                                        File plzrFile = new File(updateFolder, "plzr_1.unl");
                                        final UNLPlzrReader plzrReader;
                                        // The stream is closed as soon as the reader has been
                                        // constructed, before initPostalCodes receives the reader.
                                        try (InputStream inputStreamPlzr = new FileInputStream(plzrFile))
                                        {
                                            plzrReader = new UNLPlzrReader(inputStreamPlzr);
                                        }
                                        DataSourceManager.getDataSource().initPostalCodes(plzrReader, monitor, 1000);
                                        AppUtils.getLogger().logInfo("Postal codes updated from online repository.", true);
                                        
                                        File svczFile = new File(updateFolder, "svcz_1.unl");
                                        final UNLSvczReader svczReader;
                                        try (InputStream inputStreamSvcz = new FileInputStream(svczFile))
                                        {
                                            svczReader = new UNLSvczReader(inputStreamSvcz);
                                        }
                                        DataSourceManager.getDataSource().initLocalServices(svczReader, monitor, 1000);
                                        AppUtils.getLogger().logInfo("Local services updated from online repository.", true);
                                        
                                        // The routing file is optional: an archive without
                                        // lanx_1.unl still counts as a complete update.
                                        File intlRoutesFile = new File(updateFolder, "lanx_1.unl");
                                        if (intlRoutesFile.exists())
                                        {
                                            final UNLInternationalRoutingReader intlRoutesReader;
                                            try (InputStream inputStreamIntlRoutes = new FileInputStream(intlRoutesFile))
                                            {
                                                intlRoutesReader = new UNLInternationalRoutingReader(inputStreamIntlRoutes);
                                            }
                                            DataSourceManager.getDataSource().initInternationalRouting(intlRoutesReader, monitor, 1000);
                                            AppUtils.getLogger().logInfo("International routes updated from online repository.", true);
                                        }
                                        
                                        // Version and fetch time are stored only after every table
                                        // has loaded, so any earlier failure keeps the old version
                                        // and a later start tries again.
                                        DBHandlerSysVars.saveVar(SYSVARS.SYS_POSTALCODES_VERSION, newVersion.toString());
                                        DBHandlerSysVars.saveVar(SYSVARS.SYS_POSTALCODES_LASTFETCH_TIMESTAMP, Long.toString(System.currentTimeMillis()));
                                        m_postalCodesUpdateSuccess = true;
                                    }
                                    else
                                    {
                                        AppUtils.getLogger().logError(String.format(Messages.UpdateHandler_16, repositoryBaseURL));
                                        m_postalCodesUpdateSuccess = false;
                                    }
                                }
                                catch (IOException e)
                                {
                                    m_postalCodesUpdateSuccess = false;
                                    AppUtils.getLogger().logWarning("Cannot download file: " + e.getMessage(), true);
                                }
                                catch (Exception e)
                                {
                                    AppUtils.getLogger().logException(e);
                                }
                            }
                        });
                    } 
                    catch (InvocationTargetException e) 
                    {
                        m_postalCodesUpdateSuccess = false;
                        AppUtils.getLogger().logException(e);
                        GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
                    }
                    catch (InterruptedException e) 
                    {
                        AppUtils.getLogger().logException(e);
                    }
                }
                else
                {
                    // Without an internet connection the update is skipped and counted as a
                    // success, so postStartup allows login without a warning.
                    m_postalCodesUpdateSuccess = true;
                }
                // The outer monitor is completed first. A cancel request on it is then reported as
                // InterruptedException to GUIUtils.runOperation.
                monitor.done();
                if ( monitor.isCanceled()) 
                {
                    throw new InterruptedException(Messages._OPERATION_CANCELLED);
                }
            }
        }; 
        
        GUIUtils.runOperation(runnable);
    }
    
    /**
     * Follows the same steps as the postal-code check, for delivery days. It compares the remote
     * version with SYS_DELIVERYDAYS_VERSION, then downloads and verifies update.zip under
     * /deliveryDays. It unpacks the archive into a deliveryDays folder beside the temp zip and
     * loads deliveryDaysByZIP.unl through initDeliveryDays. Its result goes to
     * m_deliveryDaysUpdateSuccess, and its version and fetch time go to their own system
     * variables, separate from the postal-code ones.
     */
    private void checkForDeliveryDaysNewVersionOnline()
    {                
        final IRunnableWithProgress runnable = new IRunnableWithProgress()
        {   
            @Override 
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                // Reset so that any path that does not reach success reports false.
                m_deliveryDaysUpdateSuccess = false;
                boolean hasInternetConnection = ProxySettings.getInstance().hasInternetConnection();
                if (hasInternetConnection)
                {
                    try 
                    {
                        ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
                         dialog.run(true, 
                                       false, new IRunnableWithProgress() 
                                       {
                                        public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
                                        {
                                            try
                                            {
                                                final String httpProtocol = NetworkUtils.getHttpProtocol();
                                                final String countryAbbreviation = AppConfiguration.getInstance().getDefaultCountryCode().getCountryCodeAbbrev().toLowerCase();
                                                final String repositoryBaseURL = String.format("%s://common.updates.example/resources/%s/deliveryDays", httpProtocol, countryAbbreviation);
                                                String versionStr = URLUtils.readURLtoString(repositoryBaseURL + "/version.txt?tm=" + System.currentTimeMillis()).trim();
                                                Version newVersion = new Version(versionStr);
                                                
                                                // A stored version at least as new as the remote one
                                                // ends the check without downloading; only
                                                // SYS_DELIVERYDAYS_LASTFETCH_TIMESTAMP is refreshed.
                                                String myVersion = DBHandlerSysVars.getSysVar(SYSVARS.SYS_DELIVERYDAYS_VERSION);
                                                if (myVersion != null)
                                                {
                                                    Version version = Version.parseVersion(myVersion);
                                                    if (version.compareTo(newVersion) >= 0)
                                                    {
                                                        m_deliveryDaysUpdateSuccess = true;
                                                        DBHandlerSysVars.saveVar(SYSVARS.SYS_DELIVERYDAYS_LASTFETCH_TIMESTAMP, Long.toString(System.currentTimeMillis()));
                                                        return;
                                                    }
                                                }
                                                
                                                SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.ApplicationWorkbenchAdvisor_7, IProgressMonitor.UNKNOWN);
                                                Thread.sleep(500);
                                                String checksum = URLUtils.readURLtoString(repositoryBaseURL + "/checksum.txt?tm=" + System.currentTimeMillis());
                                                File zipFile = File.createTempFile("update", ".zip");
                                                zipFile.deleteOnExit();
                                                Thread.sleep(500);
                                                URLUtils.downloadFile(repositoryBaseURL + "/update.zip?tm=" + System.currentTimeMillis(), zipFile, subMonitor.newChild(99), 99, String.format(Messages.UpdateHandler_11, "Example Vendor"));
                                                String checksumZip = FileUtils.getChecksum(zipFile);
                                                // On a checksum mismatch the repository URL is
                                                // logged and the delivery-days table stays as it
                                                // was.
                                                if (checksum.equals(checksumZip))
                                                {
                                                    subMonitor.subTask(Messages.UpdateHandler_12);
                                                    File updateFolder = new File(zipFile.getParentFile(), "deliveryDays");
                                                    if (updateFolder.isDirectory())
                                                    {
                                                        org.apache.commons.io.FileUtils.deleteDirectory(updateFolder);
                                                    }
                                                    updateFolder.mkdir();
                                                    URLUtils.unpackArchive(zipFile, updateFolder);
                                                    subMonitor.subTask(Messages.UpdateHandler_14);
                                                    subMonitor.subTask(Messages.ApplicationWorkbenchWindowAdvisor_8);
                                                    
                                                    // deliveryDaysByZIP.unl is the only file read from
                                                    // this archive. If it is missing, the resulting
                                                    // IOException marks the update as failed and the
                                                    // stored version stays unchanged.
                                                    File deliveryDaysFile = new File(updateFolder, "deliveryDaysByZIP.unl");
                                                    UNLDeliveryDaysReader reader;
                                                    try (InputStream is = new FileInputStream(deliveryDaysFile))
                                                    {
                                                        reader = new UNLDeliveryDaysReader(is);
                                                    }
                                                    DataSourceManager.getDataSource().initDeliveryDays(reader, monitor, 1000);
                                                    AppUtils.getLogger().logInfo("Delivery days updated from online repository.", true);
                                                    
                                                    DBHandlerSysVars.saveVar(SYSVARS.SYS_DELIVERYDAYS_VERSION, newVersion.toString());
                                                    DBHandlerSysVars.saveVar(SYSVARS.SYS_DELIVERYDAYS_LASTFETCH_TIMESTAMP, Long.toString(System.currentTimeMillis()));
                                                    m_deliveryDaysUpdateSuccess = true;
                                                }
                                                else
                                                {
                                                    AppUtils.getLogger().logError(String.format(Messages.UpdateHandler_16, repositoryBaseURL));
                                                    m_deliveryDaysUpdateSuccess = false;
                                                }
                                            }
                                            catch (IOException e)
                                            {
                                                m_deliveryDaysUpdateSuccess = false;
                                                AppUtils.getLogger().logWarning("Cannot download file: " + e.getMessage(), true);
                                            }
                                            catch (Exception e)
                                            {
                                                AppUtils.getLogger().logException(e);
                                            }
                                        }
                                       });
                    } 
                    catch (InvocationTargetException e) 
                    {
                        m_deliveryDaysUpdateSuccess = false;
                        AppUtils.getLogger().logException(e);
                        GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, e.getMessage());
                    }
                    catch (InterruptedException e) 
                    {
                        AppUtils.getLogger().logException(e);
                    }
                }
                else
                {
                    // No internet connection counts as success, as with postal codes.
                    m_deliveryDaysUpdateSuccess = true;
                }
                monitor.done();
                if ( monitor.isCanceled()) 
                {
                    throw new InterruptedException(Messages._OPERATION_CANCELLED);
                }
            }
        }; 
        
        GUIUtils.runOperation(runnable);
    }
    
    /**
     * Brings the database to a usable state, each step running as its own progress operation with
     * a 1000-unit budget handed to the data source. The initialized state is read once, up front.
     * An uninitialized database gets only the full initDataSource on this run, because every later
     * step tests the captured value, including the optimizer and the tracking steps. An
     * initialized database gets the schema update when one is available, then whichever of postal
     * codes, local services, international routing and delivery days reports itself not
     * initialized.
     */
    private void checkDataSourceInitialized()
    {
        final boolean isDataSourceInitialized = DataSourceManager.getDataSource().isDataSourceInitialized();
        
        if (!isDataSourceInitialized)
        {
            IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {   
                    // The task is opened with 1000 units and initDataSource receives the same
                    // 1000, so the data source reports its progress against that total.
                    monitor.beginTask(String.format(Messages.ApplicationWorkbenchWindowAdvisor_6, AppUtils.APPLICATION_TITLE), 1000);
                    DataSourceManager.getDataSource().initDataSource(monitor, 1000);
                    monitor.done();
                    if ( monitor.isCanceled()) 
                    {
                        throw new InterruptedException(Messages._OPERATION_CANCELLED);
                    }
                }
            }; 
            GUIUtils.runOperation(runnable);
        }

        // The schema update runs before the table checks below, so they query the updated
        // database.
        if (isDataSourceInitialized && DataSourceManager.getDataSource().isDataSourceUpdateAvailable())
        {
            IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {   
                    monitor.beginTask(Messages.ApplicationWorkbenchWindowAdvisor_8, 1000);
                    DataSourceManager.getDataSource().updateDataSource(monitor, 1000);
                    monitor.done();
                    if ( monitor.isCanceled()) 
                    {
                        throw new InterruptedException(Messages._OPERATION_CANCELLED);
                    }
                }
            }; 
            GUIUtils.runOperation(runnable);
        }
        
        if (isDataSourceInitialized && !DataSourceManager.getDataSource().isPostalCodesTableInitialized())
        {
            IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {   
                    monitor.beginTask(Messages.ApplicationWorkbenchWindowAdvisor_8, 1000);
                    DataSourceManager.getDataSource().initPostalCodes(monitor, 1000);
                    monitor.done();
                    if ( monitor.isCanceled()) 
                    {
                        throw new InterruptedException(Messages._OPERATION_CANCELLED);
                    }
                }
            }; 
            GUIUtils.runOperation(runnable);
        }

        if (isDataSourceInitialized && !DataSourceManager.getDataSource().isLocalServicesInitialized())
        {
            IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {   
                    monitor.beginTask(Messages.ApplicationWorkbenchWindowAdvisor_8, 1000);
                    DataSourceManager.getDataSource().initLocalServices(monitor, 1000);
                    monitor.done();
                    if ( monitor.isCanceled()) 
                    {
                        throw new InterruptedException(Messages._OPERATION_CANCELLED);
                    }
                }
            }; 
            GUIUtils.runOperation(runnable);
        }

        if (isDataSourceInitialized && !DataSourceManager.getDataSource().isInternationalRoutingInitialized())
        {
            IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {   
                    monitor.beginTask(Messages.ApplicationWorkbenchWindowAdvisor_8, 1000);
                    DataSourceManager.getDataSource().initInternationalRouting(monitor, 1000);
                    monitor.done();
                    if ( monitor.isCanceled()) 
                    {
                        throw new InterruptedException(Messages._OPERATION_CANCELLED);
                    }
                }
            }; 
            GUIUtils.runOperation(runnable);
        }
        
        if (isDataSourceInitialized && !DataSourceManager.getDataSource().isDeliveryDaysTableInitialized())
        {
            IRunnableWithProgress runnable = new IRunnableWithProgress()
            {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {   
                    monitor.beginTask(Messages.ApplicationWorkbenchWindowAdvisor_8, 1000);
                    DataSourceManager.getDataSource().initDeliveryDays(monitor, 1000);
                    monitor.done();
                    if ( monitor.isCanceled()) 
                    {
                        throw new InterruptedException(Messages._OPERATION_CANCELLED);
                    }
                }
            }; 
            GUIUtils.runOperation(runnable);
        }
        
        // The reinitialize request is cleared on every start that reaches this point, whether or
        // not any table above was reloaded.
        if (AppConfiguration.getInstance().isReinitializePostalCodesSet())
        {
            AppConfiguration.getInstance().resetReinitializePostalCodes();
        }
        
        // Only for an initialized database in the client application: the optimizer runs first. A
        // non-blank TRK_NUMBERS_COUNTING_SYSTEM_2_0 variable means only the tracking cleanup runs.
        // A null, empty or all-space value makes the transform to tracking system 2.0 run before
        // the cleanup.
        if (isDataSourceInitialized && AppUtils.isClient())
        {
            GUIUtils.runOperation(new DBOptimizer());
            String sysVar = DBHandlerSysVars.getSysVar(SYSVARS.TRK_NUMBERS_COUNTING_SYSTEM_2_0);
            if (sysVar != null && sysVar.trim().length() != 0)
            {
                IRunnableWithProgress runnable = new IRunnableWithProgress()
                {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                    {   
                        monitor.beginTask(Messages._LBL_INITIALIZING_PLEASE_WAIT, IProgressMonitor.UNKNOWN);
                        DataProvider._internalCleanupTrackingSystem();
                        monitor.done();
                        if ( monitor.isCanceled()) 
                        {
                            throw new InterruptedException(Messages._OPERATION_CANCELLED);
                        }
                    }
                }; 
                GUIUtils.runOperation(runnable);     
            }
            else
            {
                IRunnableWithProgress runnable = new IRunnableWithProgress()
                {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                    {   
                        monitor.beginTask(Messages.ApplicationWorkbenchWindowAdvisor_2, IProgressMonitor.UNKNOWN);
                        DataProvider._internalTransformToTrackingSystem_2_0();
                        DataProvider._internalCleanupTrackingSystem();
                        monitor.done();
                        if ( monitor.isCanceled()) 
                        {
                            throw new InterruptedException(Messages._OPERATION_CANCELLED);
                        }
                    }
                }; 
                GUIUtils.runOperation(runnable);     
            }
        }
    }
    
    /**
     * For a DEMO licence that has no ordinary profile yet, creates a full client and a cash
     * client. An ordinary profile is one that is neither administrator nor system. Each demo
     * profile gets a data folder, service and billing-option records and a one-year tracking
     * number series. Returns at once when the data source reported an error. After the first run
     * the created profiles count as ordinary, so later starts create nothing.
     */
    private void createDemoUsers()
    {
        if (DataSourceManager.getDataSource().isDataSourceErrorOccured())
        {
            return;
        }
        final DataProvider dataProvider = SessionDataProvider.getInstance().getDataProvider();
        
        final UserLicence licence = dataProvider.getUserLicence();
        if (licence.getLicenceType().equals(EUserLicenceType.DEMO.name()))
        {
            boolean profilesCreated = false;
            for (final UserProfile profile : dataProvider.getUserProfiles())
            {
                if (!profile.getAdministrator() && !profile.getSystem())
                {
                    profilesCreated = true;
                    break;
                }
            }
            if (!profilesCreated)
            {
                ECountryCode defaultCountryCode = AppConfiguration.getInstance().getDefaultCountryCode();
     
                final List<PostalCode> postalCodes = PostalCode.getPostalCodes();
                // With no postal codes loaded, both profiles fall back to a fixed city and postal
                // code.
                final boolean goRandom = postalCodes.size() > 0;
                
                // The TreeMap keeps keys sorted, so profile 1 (FULL_CLIENT) is always created
                // before profile 2 (CASH_CLIENT). The key feeds every per-profile number below.
                final Map<Integer, EUserProfileType> map = new TreeMap<Integer, EUserProfileType>();
                map.put(1, EUserProfileType.FULL_CLIENT);
                map.put(2, EUserProfileType.CASH_CLIENT);
                
                for (final Integer key : map.keySet())
                {
                    final UserProfile profile = DataTypesFactory.createUserProfile();
                    // The key appears twice in a zero-padded template. Key 1 gives nine zeros, 1,
                    // nineteen zeros, 1: a 30-character id. The same id ends up in the service,
                    // billing-option and tracking-series records of this profile.
                    String uUID = String.format("000000000%1$d0000000000000000000%1$d", key);
                    profile.setUniqueServerUID(uUID);
                    // Key 1 gives 111111 and key 2 gives 222222. This value is passed again to the
                    // tracking series below.
                    profile.setCargoNetID(111111*key);
                    profile.setCountryCode(AppConfiguration.getInstance().getDefaultCountryCode().name());
                    profile.setBillingCenter(EMandatsShipping.NATIONAL.getMandatCode());
                    profile.setBillingLabel(EMandatsShipping.NATIONAL.getMandatCode());
                    // The service center is the first center mandate of the licence.
                    profile.setServiceCenter(licence.getCenterMandatArray(0).getMandatCode());
                    // With key 1 the name starts "01 Demo " followed by the profile type's label.
                    // The same name, converted to ASCII, names the data folder below.
                    profile.setName(String.format("%02d Demo %s", key, map.get(key).getLabelText()));
                    profile.setPIB("123456789");
                    profile.setAddress(String.format("Expedit Street %d", key));
                    // Math.random() is in [0, 1), so rnum runs from 0 to size - 1; with 500 codes,
                    // 0.9999 gives 499. City and postal code come from the same entry, so they
                    // always belong together.
                    final int rnum = goRandom ? (int)(Math.random() * postalCodes.size()) : 0;
                    final String city = goRandom ? postalCodes.get(rnum).getCity() : "DemoCity";
                    final String zipCode = goRandom ? postalCodes.get(rnum).getPostalCode() : "9999";
                    profile.setCity(city);
                    profile.setPostalCode(zipCode);
                    profile.setPostalCodeWithSuffix(zipCode);
                    profile.setCountryCode(defaultCountryCode.name());
                    profile.setPhoneNr("111-222");
                    profile.setGsmTel("333-444");
                    profile.setEmail("demo.user@mail.example");
                    profile.setUserGroupName(map.get(key).getEnumName());
                    profile.setPassword(CipherUtils.encryptPassword("expedit"));
                    profile.setConfirmed(true);
                    profile.setBlocked(false);

                    String dataFolderName = StringUtils.unicodeToAscii(profile.getName());
                    File dataFolder = new File(WorkspaceUtils.getAllUsersDataFolder(), dataFolderName);
                    // When the folder name is taken, suffixes _0001 to _9998 are tried in order
                    // and the first free one is used. If all of them exist, the original folder is
                    // kept. mkdirs then has nothing to create for an existing folder.
                    if (dataFolder.exists())
                    {
                        for (int i = 1; i < 9999; i++)
                        {
                            String folderName = String.format("%s_%04d", dataFolderName, i);
                            File tryFolder = new File(WorkspaceUtils.getAllUsersDataFolder(), folderName);
                            if (!tryFolder.exists())
                            {
                                dataFolder = tryFolder;
                                break;
                            }
                        }
                    }
                    dataFolder.mkdirs();
                    WorkspaceConfigurationProfile configurationProfile = profile.getWorkspaceConfigurationProfile();
                    configurationProfile.setFilesDefaultFolder(dataFolder.getAbsolutePath());
                    // Only the path of the backup subfolder is stored here; the folder itself is
                    // not created.
                    configurationProfile.setBackupDefaultFolder(dataFolder.getAbsolutePath() + File.separator + "backup");
                    
                    // The profile is saved before the two handlers are built and before getUID()
                    // is read for the related records.
                    dataProvider.getDBHandlerUserProfile().saveRecord(profile);
                    
                    final DBHandlerServices handlerServices = new DBHandlerServices(profile);
                    final DBHandlerBillingOption handlerBillingOption = new DBHandlerBillingOption(profile);
                    
                    // Both types get the same ten services, with the same groups and sort
                    // positions. The first boolean is true for all ten for the full client. For
                    // the cash client it is true only for payment by sender, standard delivery and
                    // cash on delivery. The full client gets four billing options in positions 1
                    // to 4; the cash client gets only VALUE in position 1.
                    switch (map.get(key))
                    {
                        case FULL_CLIENT :
                        {
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.PAYMENT_BY_SENDER.name(),     true, true, 1, 1, true, true,  map.get(key).getEnumName(), "GRP_PAYMENT_OPTION",  EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.PAYMENT_BY_RECEIVER.name(),   true, true, 2, 2, true, false, map.get(key).getEnumName(), "GRP_PAYMENT_OPTION",  EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.STANDARD.name(),             true, true, 1, 1, true, true,  map.get(key).getEnumName(), "GRP_DELIVERY_OPTION", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.UNTIL_1300.name(),           true, true, 2, 2, true, false, map.get(key).getEnumName(), "GRP_DELIVERY_OPTION", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.UNTIL_2100.name(),           true, true, 3, 3, true, false, map.get(key).getEnumName(), "GRP_DELIVERY_OPTION", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.CASH_ON_DELIVERY.name(),     true, true, 1, 1, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.EXTRA_INSURANCE.name(),      true, true, 2, 2, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.DELIVERY_ON_SATURDAY.name(),true, true, 3, 3, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.DOCUMENT_COLLECTION.name(), true, true, 4, 4, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.PERSONAL_DELIVERY.name(),   true, true, 5, 5, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            
                            handlerBillingOption.saveRecord(DataTypesFactory.createBillingOption(profile.getUID(), EBillingOption.WEIGHT.name(),             1, true, false, map.get(key).getEnumName(), uUID));
                            handlerBillingOption.saveRecord(DataTypesFactory.createBillingOption(profile.getUID(), EBillingOption.VALUE.name(),              2, true, true,  map.get(key).getEnumName(), uUID));
                            handlerBillingOption.saveRecord(DataTypesFactory.createBillingOption(profile.getUID(), EBillingOption.NUMBER_OF_PACKAGES.name(), 3, true, false, map.get(key).getEnumName(), uUID));
                            handlerBillingOption.saveRecord(DataTypesFactory.createBillingOption(profile.getUID(), EBillingOption.NUMBER_OF_PALETTES.name(), 4, true, false, map.get(key).getEnumName(), uUID));
                            
                            break;
                        }
                        case CASH_CLIENT :
                        {
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.PAYMENT_BY_SENDER.name(),     true,  true, 1, 1, true, true,  map.get(key).getEnumName(), "GRP_PAYMENT_OPTION",  EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.PAYMENT_BY_RECEIVER.name(),   false, true, 2, 2, true, false, map.get(key).getEnumName(), "GRP_PAYMENT_OPTION",  EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.STANDARD.name(),             true,  true, 1, 1, true, true,  map.get(key).getEnumName(), "GRP_DELIVERY_OPTION", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.UNTIL_1300.name(),           false, true, 2, 2, true, false, map.get(key).getEnumName(), "GRP_DELIVERY_OPTION", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.UNTIL_2100.name(),           false, true, 3, 3, true, false, map.get(key).getEnumName(), "GRP_DELIVERY_OPTION", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.CASH_ON_DELIVERY.name(),     true,  true, 1, 1, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.EXTRA_INSURANCE.name(),      false, true, 2, 2, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.DELIVERY_ON_SATURDAY.name(),false, true, 3, 3, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.DOCUMENT_COLLECTION.name(), false, true, 4, 4, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            handlerServices.saveRecord(DataTypesFactory.createService(profile.getUID(), EServiceCode.PERSONAL_DELIVERY.name(),   false, true, 5, 5, true, false, map.get(key).getEnumName(), "NON_GROUPED_SERVICE", EMandatsShipping.NATIONAL, uUID, null, true, null));
                            
                            handlerBillingOption.saveRecord(DataTypesFactory.createBillingOption(profile.getUID(), EBillingOption.VALUE.name(), 1, true, true, map.get(key).getEnumName(), uUID));
                            
                            break;
                        }
                        default : break;
                    }
                    
                    // The series is valid from now until the same moment one year later. The start
                    // time is passed twice in the call below.
                    Calendar validFromTimestamp = SQLUtils.createCalendar();
                    Calendar validToTimestamp = SQLUtils.createCalendar();
                    validToTimestamp.add(Calendar.YEAR, 1);
                    
                    int nexCode = 0;
                    int groupCode = 27;
                    // The series' starting number is 10000000 + 1000 * key, so profile 1 starts at
                    // 10,001,000 and profile 2 at 10,002,000, with 1000 between the two starts.
                    final TrackingSerie serie = DataTypesFactory.createTrackingSerie(profile.getUID(), defaultCountryCode.getNumericCountryCode(), profile.getServiceCenter(), nexCode, groupCode, "", true, true, false, EDeliveryMethod.HTTP.name(), false, true, 10000000 + 1000 * key, 1000, 0, 100, validFromTimestamp, validFromTimestamp, validToTimestamp, profile.getCargoNetID(), uUID);
                    dataProvider.getDBHandlerTrackingSeries().saveRecord(serie);
                }                
            }
        }
    }
}
