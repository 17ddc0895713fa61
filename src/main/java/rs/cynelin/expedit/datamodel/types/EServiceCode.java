package rs.cynelin.expedit.datamodel.types;


// enum
public enum EServiceCode {
    PAYMENT_BY_SENDER, PAYMENT_BY_RECEIVER, STANDARD, UNTIL_1300, UNTIL_2100, CASH_ON_DELIVERY, EXTRA_INSURANCE, DELIVERY_ON_SATURDAY, DOCUMENT_COLLECTION, PERSONAL_DELIVERY, DROPBOX_DELIVERY, PARCEL_SHOP;
    public static EServiceCode getValueOfSafely(String name) { return null; }
}
