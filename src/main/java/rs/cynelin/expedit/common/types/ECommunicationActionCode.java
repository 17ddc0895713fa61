package rs.cynelin.expedit.common.types;

/**
 * Action codes of the client/server protocol; a ServerMessage's Code carries the constant name.
 */
public enum ECommunicationActionCode
{
    INFO, NO_ACTION, ERROR, PROFILE, RESELLER_LOGIN, TRK_REQUEST, TRK_RESPONSE, UPDATE_SERVICES,
    UPDATE_BILLINGOPTIONS, ACCOUNT_UNKNOWN_BLOCK, EXT_SHP_PRT_REQ, EXT_SHP_PRT_RSP, EOBD_REPEAT;

    /**
     * @return the constant of that name, NO_ACTION for an unknown or missing code
     */
    public static ECommunicationActionCode getValueOfSafely(String p_code)
    {
        for (ECommunicationActionCode code : values())
        {
            if (code.name().equals(p_code))
            {
                return code;
            }
        }
        return NO_ACTION;
    }
}
