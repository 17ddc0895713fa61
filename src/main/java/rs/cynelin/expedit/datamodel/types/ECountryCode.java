package rs.cynelin.expedit.datamodel.types;

/**
 * Countries the program knows: two-letter abbreviation (the suffix of the login views) and ISO numeric code.
 */
public enum ECountryCode
{
    _UNDEFINED("", 0),
    SERBIA("RS", 688),
    SLOVAKIA("SK", 703),
    BOSNIA("BA", 70),
    MONTENEGRO("ME", 499),
    CHECH_REPUBLIC("CZ", 203);

    private final String m_abbrev;
    private final int m_numericCode;

    private ECountryCode(String p_abbrev, int p_numericCode)
    {
        m_abbrev = p_abbrev;
        m_numericCode = p_numericCode;
    }

    public String getCountryCodeAbbrev()
    {
        return m_abbrev;
    }

    public int getNumericCountryCode()
    {
        return m_numericCode;
    }

    /**
     * @throws IllegalArgumentException for an unknown abbreviation
     */
    public static ECountryCode getCountryByAbbrevCode(String p_abbrev)
    {
        for (ECountryCode code : values())
        {
            if (code != _UNDEFINED && code.m_abbrev.equalsIgnoreCase(p_abbrev == null ? "" : p_abbrev.trim()))
            {
                return code;
            }
        }
        throw new IllegalArgumentException("Unknown country code: " + p_abbrev);
    }
}
