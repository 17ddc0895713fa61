package rs.cynelin.expedit.datamodel.types;

/**
 * Licence types; the licence file holds the constant name.
 */
public enum EUserLicenceType
{
    DEMO("DEMO"),
    COURIER("Licenca"),
    RESELLER("Reseller");

    private final String m_label;

    private EUserLicenceType(String p_label)
    {
        m_label = p_label;
    }

    public String getLicenceLabel()
    {
        return m_label;
    }
}
