package rs.cynelin.expedit.datamodel;

import rs.cynelin.expedit.datamodel.types.EEnumLabel;

/**
 * Shipping (billing) mandate of a profile: national only, or national and international shipments.
 */
public enum EMandatsShipping implements EEnumLabel
{
    NATIONAL(1, "Domaće pošiljke"),
    NATIONAL_INTERNATIONAL(2, "Domaće i međunarodne pošiljke");

    private final int m_mandatCode;
    private final String m_label;

    private EMandatsShipping(int p_mandatCode, String p_label)
    {
        m_mandatCode = p_mandatCode;
        m_label = p_label;
    }

    public int getMandatCode()
    {
        return m_mandatCode;
    }

    @Override
    public String getLabelText()
    {
        return m_label;
    }

    /** The constant of the name, NATIONAL when the name is unknown. */
    public static EMandatsShipping getValueOfSafely(String p_name)
    {
        for (EMandatsShipping value : values())
        {
            if (value.name().equalsIgnoreCase(p_name == null ? "" : p_name.trim()))
            {
                return value;
            }
        }
        return NATIONAL;
    }
}
