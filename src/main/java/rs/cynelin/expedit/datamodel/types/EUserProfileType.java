package rs.cynelin.expedit.datamodel.types;

/**
 * User group of a profile (UserProfile.UserGroupName holds the enum name).
 */
public enum EUserProfileType implements EEnumLabel
{
    FULL_CLIENT("Klijent"),
    CASH_CLIENT("Gotovinski klijent");

    private final String m_label;

    private EUserProfileType(String p_label)
    {
        m_label = p_label;
    }

    /** The constant of the name, FULL_CLIENT when the name is unknown. */
    public static EUserProfileType getValueOfSafely(String p_name)
    {
        for (EUserProfileType value : values())
        {
            if (value.name().equalsIgnoreCase(p_name == null ? "" : p_name.trim()))
            {
                return value;
            }
        }
        return FULL_CLIENT;
    }

    @Override
    public String getLabelText()
    {
        return m_label;
    }

    public String getEnumName()
    {
        return name();
    }
}
