/*
 * Static builders for the e10 records. Each builder gets an empty record from its
 * Factory.newInstance(), fills it through setters with the arguments, and returns it, so a caller
 * gets a populated record in one call. The class holds no state. A user profile takes its
 * configuration from createWorkspaceConfigurationProfile, so every new profile starts with mail
 * settings present. A server message carries the action code's enum name and, only when known, the
 * program version.
 */
package rs.cynelin.expedit.datamodel.types;

import java.util.Calendar;

import e10.BillingOption;
import e10.ResellerProfile;
import e10.ServerMessage;
import e10.Service;
import e10.TrackingSerie;
import e10.UserProfile;
import e10.WorkspaceConfigurationProfile;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;
import rs.cynelin.expedit.datamodel.EMandatsShipping;

/**
 * Creates the e10 records the program stores and sends.
 */
public class DataTypesFactory
{
    /** A new profile with its workspace settings (and their mail settings). */
    public static UserProfile createUserProfile()
    {
        UserProfile profile = UserProfile.Factory.newInstance();
        // The configuration is attached at creation, so the returned profile already has its
        // workspace settings and their mail-settings element.
        profile.setWorkspaceConfigurationProfile(createWorkspaceConfigurationProfile());
        // a registered profile is password-protected: the login view asks its password (where the view asks one)
        profile.setPasswordProtected(true);
        return profile;
    }

    public static WorkspaceConfigurationProfile createWorkspaceConfigurationProfile()
    {
        WorkspaceConfigurationProfile configuration = WorkspaceConfigurationProfile.Factory.newInstance();
        // The element returned by addNewMailSettings is not kept; only its presence in the
        // configuration matters here.
        configuration.addNewMailSettings();
        return configuration;
    }

    public static ResellerProfile createResellerProfile()
    {
        return ResellerProfile.Factory.newInstance();
    }

    /** A request of the given action, with the program's version; its entries are added with addMessage. */
    public static ServerMessage createServerMessage(ECommunicationActionCode p_code)
    {
        ServerMessage message = ServerMessage.Factory.newInstance();
        // The code is stored as the constant's name, so ECommunicationActionCode.INFO becomes the
        // string "INFO". A null p_code throws a NullPointerException here.
        message.setCode(p_code.name());
        // When AppUtils has no version, the message is returned with no version set; there is no
        // placeholder value.
        if (AppUtils.getVersion() != null)
        {
            message.setVersion(AppUtils.getVersion().toString());
        }
        return message;
    }

    public static ServerMessage createServerMessageINFO()
    {
        // This is a shorthand for the INFO action, with the same version handling as
        // createServerMessage.
        return createServerMessage(ECommunicationActionCode.INFO);
    }

    /** p_unused13 and p_unused15 have no field in the record (always null at the call sites). */
    public static Service createService(int p_userUID, String p_serviceCode, boolean p_enabled, boolean p_visible, int p_orderNr, int p_groupOrderNr,
            boolean p_active, boolean p_defaultInGroup, String p_userGroupName, String p_serviceGroup, EMandatsShipping p_mandat, String p_uniqueServerUID,
            Object p_unused13, boolean p_editable, Object p_unused15)
    {
        Service service = Service.Factory.newInstance();
        service.setUserUID(p_userUID);
        service.setServiceCode(p_serviceCode);
        service.setEnabled(p_enabled);
        service.setVisible(p_visible);
        service.setOrderNr(p_orderNr);
        service.setGroupOrderNr(p_groupOrderNr);
        service.setActive(p_active);
        service.setDefaultInGroup(p_defaultInGroup);
        service.setUserGroupName(p_userGroupName);
        service.setServiceGroup(p_serviceGroup);
        // The mandate is stored as its enum name rather than the enum, so a null p_mandat throws a
        // NullPointerException at this line.
        service.setMandat(p_mandat.name());
        service.setEditable(p_editable);
        // The server-side unique ID is stored in the record's UUID field.
        service.setUUID(p_uniqueServerUID);
        return service;
    }

    public static BillingOption createBillingOption(int p_userUID, String p_billingOptionCode, int p_orderNr, boolean p_enabled, boolean p_default,
            String p_userGroupName, String p_uniqueServerUID)
    {
        // Each argument goes to the setter of the same name, and p_uniqueServerUID goes to the
        // UUID field, as in createService.
        BillingOption option = BillingOption.Factory.newInstance();
        option.setUserUID(p_userUID);
        option.setBillingOptionCode(p_billingOptionCode);
        option.setOrderNr(p_orderNr);
        option.setEnabled(p_enabled);
        option.setDefault(p_default);
        option.setUserGroupName(p_userGroupName);
        option.setUUID(p_uniqueServerUID);
        return option;
    }

    /**
     * Each of the 21 arguments goes to the setter of the same name, in parameter order, and the
     * Calendar objects are passed on as given. Many int parameters sit side by side, so two
     * swapped values at a call site still compile.
     */
    public static TrackingSerie createTrackingSerie(int p_userUID, int p_numericCountryCode, int p_serviceCenter, int p_nexCode, int p_groupCode,
            String p_description, boolean p_active, boolean p_confirmed, boolean p_reserved, String p_deliveryMethod, boolean p_markedForRemoteDeletion,
            boolean p_enabled, int p_baseCode, int p_initialAmount, int p_usedAmount, int p_warningLevel, Calendar p_createdTimestamp, Calendar p_validFrom,
            Calendar p_validTo, int p_cargoNetID, String p_userUniqueServerUID)
    {
        TrackingSerie serie = TrackingSerie.Factory.newInstance();
        serie.setUserUID(p_userUID);
        serie.setNumericCountryCode(p_numericCountryCode);
        serie.setServiceCenter(p_serviceCenter);
        serie.setNexCode(p_nexCode);
        serie.setGroupCode(p_groupCode);
        serie.setDescription(p_description);
        serie.setActive(p_active);
        serie.setConfirmed(p_confirmed);
        serie.setReserved(p_reserved);
        serie.setDeliveryMethod(p_deliveryMethod);
        serie.setMarkedForRemoteDeletion(p_markedForRemoteDeletion);
        serie.setEnabled(p_enabled);
        serie.setBaseCode(p_baseCode);
        serie.setInitialAmount(p_initialAmount);
        serie.setUsedAmount(p_usedAmount);
        serie.setWarningLevel(p_warningLevel);
        serie.setCreatedTimestamp(p_createdTimestamp);
        serie.setValidFrom(p_validFrom);
        serie.setValidTo(p_validTo);
        serie.setCargoNetID(p_cargoNetID);
        serie.setUserUniqueServerUID(p_userUniqueServerUID);
        return serie;
    }
}
