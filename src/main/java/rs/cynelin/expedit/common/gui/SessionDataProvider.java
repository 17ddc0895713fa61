package rs.cynelin.expedit.common.gui;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import e10.UserProfile;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.exchange.peer.PeerDiscovery;

/**
 * State of the running session: who is logged in, whether login is allowed, the scheduling rule all jobs share,
 * FOP and printer state, the SOAP failure counter and the peer discovery service.
 */
public class SessionDataProvider
{
    private static final String AUTO_IMPORT_VIEW_ID = "ShipmentEditorView_AutoImport";

    private static SessionDataProvider s_instance;

    /** Jobs with this rule run one after another. */
    private final ISchedulingRule m_schedulingRule = new ISchedulingRule()
    {
        @Override
        public boolean contains(ISchedulingRule p_rule)
        {
            return p_rule == this;
        }

        @Override
        public boolean isConflicting(ISchedulingRule p_rule)
        {
            return p_rule == this;
        }
    };

    private boolean m_loggedIn;
    private UserProfile m_userProfile;
    private boolean m_loginAllowed = true;
    private PeerDiscovery m_peerDiscovery;
    private int m_soapFailureCount;
    private boolean m_fopLoaded;
    private boolean m_printersAvailable;

    public static synchronized SessionDataProvider getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new SessionDataProvider();
        }
        return s_instance;
    }

    public static synchronized boolean isSessionDataProviderCreated()
    {
        return s_instance != null;
    }

    /** Whether the workbench is closing. */
    public static boolean isShutdownInProgress()
    {
        try
        {
            // no longer "running" once its shutdown began, so asked directly
            return PlatformUI.getWorkbench().isClosing();
        }
        catch (IllegalStateException e)
        {
            return false;
        }
    }

    public DataProvider getDataProvider()
    {
        return DataProvider.getInstance();
    }

    public ISchedulingRule getSchedulingRule()
    {
        return m_schedulingRule;
    }

    public synchronized boolean isUserLoggedIn()
    {
        return m_loggedIn;
    }

    /** The logged-in profile, null when nobody is logged in. */
    public synchronized UserProfile getUserProfile()
    {
        return m_loggedIn ? m_userProfile : null;
    }

    public synchronized void setLoggedIn(boolean p_loggedIn, UserProfile p_profile)
    {
        m_loggedIn = p_loggedIn;
        m_userProfile = p_loggedIn ? p_profile : null;
        if (!p_loggedIn)
        {
            stopPeerDiscoveryService();
        }
    }

    public void logOut()
    {
        setLoggedIn(false, null);
    }

    public synchronized boolean isLoginAllowed()
    {
        return m_loginAllowed;
    }

    public synchronized void setLoginAllowed()
    {
        m_loginAllowed = true;
    }

    public synchronized void setLoginBlocked()
    {
        m_loginAllowed = false;
    }

    public synchronized void startPeerDiscoveryService()
    {
        stopPeerDiscoveryService();
        m_peerDiscovery = new PeerDiscovery();
        m_peerDiscovery.start();
    }

    private void stopPeerDiscoveryService()
    {
        if (m_peerDiscovery != null)
        {
            m_peerDiscovery.stop();
            m_peerDiscovery = null;
        }
    }

    /** The running peer discovery service, null when none runs. */
    public synchronized PeerDiscovery getPeerDiscoveryService()
    {
        return m_peerDiscovery;
    }

    public synchronized int getSoapRequestAttemptFailureCount()
    {
        return m_soapFailureCount;
    }

    public synchronized void incSOAPrequestAttemptFailureCount()
    {
        m_soapFailureCount++;
    }

    public synchronized void resetSOAPrequestAttemptFailureCount()
    {
        m_soapFailureCount = 0;
    }

    /** Whether the active page of the workbench shows the auto-import shipment editor. */
    public boolean isAutoImportPerspectiveActive()
    {
        if (!PlatformUI.isWorkbenchRunning())
        {
            return false;
        }
        final boolean[] active = new boolean[1];
        Display.getDefault().syncExec(new Runnable()
        {
            @Override
            public void run()
            {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                active[0] = window != null && window.getActivePage() != null && window.getActivePage().findView(AUTO_IMPORT_VIEW_ID) != null;
            }
        });
        return active[0];
    }

    public synchronized boolean isFopLoaded()
    {
        return m_fopLoaded;
    }

    public synchronized void setFopLoaded(boolean p_loaded)
    {
        m_fopLoaded = p_loaded;
    }

    public synchronized void setPrintersAvailable(boolean p_available)
    {
        m_printersAvailable = p_available;
    }

    public synchronized boolean hasPrintersAvailable()
    {
        return m_printersAvailable;
    }
}
