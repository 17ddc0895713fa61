package rs.cynelin.expedit.datamodel.types;

/**
 * Codes of the courier's services a profile may use.
 */
public enum EServiceCode
{
    PAYMENT_BY_SENDER, PAYMENT_BY_RECEIVER, STANDARD, UNTIL_1300, UNTIL_2100, CASH_ON_DELIVERY, EXTRA_INSURANCE, DELIVERY_ON_SATURDAY,
    DOCUMENT_COLLECTION, PERSONAL_DELIVERY, DROPBOX_DELIVERY, PARCEL_SHOP;

    /** The constant of the name, STANDARD when the name is unknown. */
    public static EServiceCode getValueOfSafely(String p_name)
    {
        for (EServiceCode value : values())
        {
            if (value.name().equalsIgnoreCase(p_name == null ? "" : p_name.trim()))
            {
                return value;
            }
        }
        return STANDARD;
    }
}
