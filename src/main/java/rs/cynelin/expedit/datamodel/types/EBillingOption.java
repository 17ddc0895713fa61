package rs.cynelin.expedit.datamodel.types;


// enum
public enum EBillingOption {
    WEIGHT, VALUE, NUMBER_OF_PACKAGES, NUMBER_OF_PALETTES;
}
