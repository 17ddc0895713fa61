package rs.cynelin.expedit.datamodel.types;

/**
 * What a shipment's price is computed from.
 */
public enum EBillingOption
{
    WEIGHT, VALUE, NUMBER_OF_PACKAGES, NUMBER_OF_PALETTES;
}
