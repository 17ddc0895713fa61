package rs.cynelin.expedit.common.gui;

import e10.UserProfile;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.exchange.peer.PeerDiscovery;

// class (singleton)
public class SessionDataProvider {
    public static SessionDataProvider getInstance() { return null; }
    public static boolean isSessionDataProviderCreated() { return false; }
    public static boolean isShutdownInProgress() { return false; }
    public DataProvider getDataProvider() { return null; }
    public org.eclipse.core.runtime.jobs.ISchedulingRule getSchedulingRule() { return null; }
    public boolean isUserLoggedIn() { return false; }
    public void setLoggedIn(boolean loggedIn, UserProfile profile) {  }
    public void logOut() {  }
    public boolean isLoginAllowed() { return false; }
    public void setLoginAllowed() {  }
    public void setLoginBlocked() {  }
    public void startPeerDiscoveryService() {  }
    public PeerDiscovery getPeerDiscoveryService() { return null; }
    public int getSoapRequestAttemptFailureCount() { return 0; }
    public void incSOAPrequestAttemptFailureCount() {  }
    public void resetSOAPrequestAttemptFailureCount() {  }
    public boolean isAutoImportPerspectiveActive() { return false; }
    public boolean isFopLoaded() { return false; }
    public void setFopLoaded(boolean loaded) {  }
    public void setPrintersAvailable(boolean available) {  }
    public boolean hasPrintersAvailable() { return false; }
}
