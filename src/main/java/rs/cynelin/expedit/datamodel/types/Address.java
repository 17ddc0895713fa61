package rs.cynelin.expedit.datamodel.types;

/**
 * A postal address.
 */
public class Address
{
    private final String m_streetAddress;
    private final String m_houseNumber;
    private final String m_postalCode;
    private final String m_city;
    private final ECountryCode m_countryCode;

    public Address(String p_streetAddress, String p_houseNumber, String p_postalCode, String p_city, ECountryCode p_countryCode)
    {
        m_streetAddress = p_streetAddress;
        m_houseNumber = p_houseNumber;
        m_postalCode = p_postalCode;
        m_city = p_city;
        m_countryCode = p_countryCode;
    }

    public String getStreetAddress()
    {
        return m_streetAddress;
    }

    /**
     * Null when the house number is part of the street address.
     */
    public String getHouseNumber()
    {
        return m_houseNumber;
    }

    public String getCity()
    {
        return m_city;
    }

    public String getPostalCode()
    {
        return m_postalCode;
    }

    public ECountryCode getCountryCode()
    {
        return m_countryCode;
    }
}
