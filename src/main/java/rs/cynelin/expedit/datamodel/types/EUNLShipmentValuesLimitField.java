package rs.cynelin.expedit.datamodel.types;

/**
 * Columns of shipmentValuesLimit.csv, in file order.
 */
public enum EUNLShipmentValuesLimitField implements IUNLField
{
    DEST_COUNTRY_CODE,
    COD_LIMIT_EUR,
    COD_LIMIT_LOCAL_CURRENCY,
    INSURANCE_LIMIT_EUR,
    SHIPMENT_WEIGHT_LIMIT;
}
