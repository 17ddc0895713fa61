package rs.cynelin.expedit.common.logger;

/**
 * Severity of a log entry or of a message shown to the user.
 */
public enum ELogEntryType
{
    ERROR("Greška"),
    INFO("Informacija"),
    WARNING("Upozorenje");

    private final String m_typeLabel;

    private ELogEntryType(String p_typeLabel)
    {
        m_typeLabel = p_typeLabel;
    }

    public String getTypeLabel()
    {
        return m_typeLabel;
    }
}
