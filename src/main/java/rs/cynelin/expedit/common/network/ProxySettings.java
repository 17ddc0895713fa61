package rs.cynelin.expedit.common.network;

import rs.cynelin.expedit.common.types.SYSVARS;

// class (singleton)
public class ProxySettings {
    public static ProxySettings getInstance() { return null; }
    public boolean isInitialized() { return false; }
    public boolean hasInternetConnection() { return false; }
    public void setHasInternetConnection(boolean hasConnection) {  }
    public boolean isProxyEnabled() { return false; }
    public void setProxy(String host, String port, String username, String password) {  }
    public void unsetProxy() {  }
    public String getProxyHost() { return null; }
    public int getProxyPort() { return 0; }
    public String getProxyUsername() { return null; }
    public String getProxyPassword() { return null; }
    public java.util.Map<SYSVARS, String> getProxySettings() { return null; }
}
