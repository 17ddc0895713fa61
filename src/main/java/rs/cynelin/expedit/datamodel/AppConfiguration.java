package rs.cynelin.expedit.datamodel;

import rs.cynelin.expedit.common.types.EGUIFormat;
import rs.cynelin.expedit.datamodel.types.ECountryCode;
import rs.cynelin.expedit.datamodel.types.ECustomer;

// class (singleton)
public class AppConfiguration {
    public static AppConfiguration getInstance() { return null; }
    public boolean isConfigurationValid() { return false; }
    public boolean isNetworkMode() { return false; }
    public boolean isDebugMode() { return false; }
    public boolean isDebugModeAllowFakeNumberRanges() { return false; }
    public boolean isSudoNaive() { return false; }
    public boolean checkNetworkAvailability() { return false; }
    public boolean isReinitializePostalCodesSet() { return false; }
    public void resetReinitializePostalCodes() {  }
    public ECountryCode getDefaultCountryCode() { return null; }
    public ECustomer getCustomer() { return null; }
    public EGUIFormat getGuiFormat() { return null; }
    public ClientAppConfiguration getClientAppConfiguration() { return null; }
}
