package rs.cynelin.expedit.datamodel.types;

/**
 * Courier companies (licensees) an installation is configured for.
 */
public enum ECustomer
{
    CITY_EXPRESS_SERBIA,
    EXPRESS_ONE_BOSNIA,
    SPS_SLOVAKIA,
    COURIER_MONTENEGRO,
    B2C_PARTNER_SERBIA;
}
