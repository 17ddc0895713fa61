package rs.cynelin.expedit.datamodel.types;


// enum
public enum ECashOnDeliveryPaymentOption {
    ;
    public static ECashOnDeliveryPaymentOption getValueOfSafely(String name) { return null; }
}
