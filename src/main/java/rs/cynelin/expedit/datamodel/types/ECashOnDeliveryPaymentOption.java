package rs.cynelin.expedit.datamodel.types;

/**
 * How the receiver pays a cash-on-delivery amount.
 */
public enum ECashOnDeliveryPaymentOption
{
    COD_CASH, VIAMO, CREDIT_CARD, RETURN_CASH_CRC;

    /** The constant of the name, COD_CASH when the name is unknown. */
    public static ECashOnDeliveryPaymentOption getValueOfSafely(String p_name)
    {
        for (ECashOnDeliveryPaymentOption value : values())
        {
            if (value.name().equalsIgnoreCase(p_name == null ? "" : p_name.trim()))
            {
                return value;
            }
        }
        return COD_CASH;
    }
}
