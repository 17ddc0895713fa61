/*
 * Immutable value object for one box-service location; the constructor fixes every field, and
 * apart from the box code the data is reached only through toString.
 */
package rs.cynelin.expedit.datamodel.types.remotedelivery;

import rs.cynelin.expedit.datamodel.types.ECountryCode;

/**
 * One parcel shop, parcel locker or parcel terminal: its code, address, status and position.
 */
public class BoxServiceAddressRecord
{
    private final ECountryCode m_destinationCountry;
    private final String m_boxCode;
    private final String m_name;
    private final String m_virtualZip;
    private final String m_postalCode;
    private final String m_address;
    private final String m_city;
    private final String m_additionalDescription;
    private final String m_status;
    private final String m_photoCode;
    private final String m_latitude;
    private final String m_longitude;

    /**
     * Arguments are stored as given, with no checks; the coordinates and the virtual zip stay text
     * exactly as the caller passed them.
     */
    public BoxServiceAddressRecord(ECountryCode p_destinationCountry, String p_boxCode, String p_name, String p_virtualZip,
            String p_postalCode, String p_address, String p_city, String p_additionalDescription, String p_status,
            String p_photoCode, String p_latitude, String p_longitude)
    {
        m_destinationCountry = p_destinationCountry;
        m_boxCode = p_boxCode;
        m_name = p_name;
        m_virtualZip = p_virtualZip;
        m_postalCode = p_postalCode;
        m_address = p_address;
        m_city = p_city;
        m_additionalDescription = p_additionalDescription;
        m_status = p_status;
        m_photoCode = p_photoCode;
        m_latitude = p_latitude;
        m_longitude = p_longitude;
    }

    public String getBoxCode()
    {
        return m_boxCode;
    }

    /**
     * Joins the country abbreviation and the eleven other fields with '|' in constructor order; a
     * null text field appears as "null", and a null destination country throws
     * NullPointerException.
     */
    @Override
    public String toString()
    {
        return String.join("|", m_destinationCountry.getCountryCodeAbbrev(), m_boxCode, m_name, m_virtualZip, m_postalCode,
                m_address, m_city, String.valueOf(m_additionalDescription), m_status, m_photoCode, m_latitude, m_longitude);
    }
}
