package rs.cynelin.expedit.datamodel.dbhandler;

/**
 * Result of a database write: success, or the error text to show.
 */
public class DBResponse
{
    private final boolean m_ok;
    private final String m_message;

    public DBResponse(boolean p_ok, String p_message)
    {
        m_ok = p_ok;
        m_message = p_message;
    }

    public boolean isOK()
    {
        return m_ok;
    }

    public String getMessage()
    {
        return m_message;
    }
}
