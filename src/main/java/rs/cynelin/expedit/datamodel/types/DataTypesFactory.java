package rs.cynelin.expedit.datamodel.types;

import e10.BillingOption;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.Service;
import e10.TrackingSerie;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.EMandatsShipping;

// class (static factory)
public class DataTypesFactory {
    public static UserProfile createUserProfile() { return null; }
    public static WorkspaceConfigurationProfile createWorkspaceConfigurationProfile() { return null; }
    public static ResellerProfile createResellerProfile() { return null; }
    public static ServerMessage createServerMessage(ECommunicationActionCode code) { return null; }
    public static ServerMessage createServerMessageINFO() { return null; }
    public static Service createService(int userUID, String serviceCode, boolean p3, boolean p4, int p5, int p6, boolean p7, boolean p8, String userGroupName, String serviceGroup, EMandatsShipping mandat, String uniqueServerUID, Object p13, boolean p14, Object p15) { return null; }
    public static BillingOption createBillingOption(int userUID, String billingOptionCode, int order, boolean p4, boolean p5, String userGroupName, String uniqueServerUID) { return null; }
    public static TrackingSerie createTrackingSerie(int userUID, int numericCountryCode, int serviceCenter, int nexCode, int groupCode, String p6, boolean p7, boolean p8, boolean p9, String deliveryMethod, boolean p11, boolean p12, int baseCode, int amount, int p15, int p16, java.util.Calendar p17, java.util.Calendar validFrom, java.util.Calendar validTo, int cargoNetID, String uniqueServerUID) { return null; }
}
