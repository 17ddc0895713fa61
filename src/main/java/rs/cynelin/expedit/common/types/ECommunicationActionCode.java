package rs.cynelin.expedit.common.types;


// enum
public enum ECommunicationActionCode {
    INFO, NO_ACTION, ERROR, PROFILE, RESELLER_LOGIN, TRK_REQUEST, TRK_RESPONSE, UPDATE_SERVICES, UPDATE_BILLINGOPTIONS, ACCOUNT_UNKNOWN_BLOCK, EXT_SHP_PRT_REQ, EXT_SHP_PRT_RSP, EOBD_REPEAT;
    public static ECommunicationActionCode getValueOfSafely(String code) { return null; }
}
