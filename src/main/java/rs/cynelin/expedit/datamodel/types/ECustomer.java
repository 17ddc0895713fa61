package rs.cynelin.expedit.datamodel.types;


// enum
public enum ECustomer {
    CITY_EXPRESS_SERBIA, EXPRESS_ONE_BOSNIA, SPS_SLOVAKIA, B2C_PARTNER_SERBIA;
}
