package rs.cynelin.expedit.common.types;

/**
 * Character sets of the files the program reads.
 */
public enum ECodePage
{
    CP1252("Cp1252"),
    UTF8("UTF-8");

    private final String m_charset;

    private ECodePage(String p_charset)
    {
        m_charset = p_charset;
    }

    public String getCharset()
    {
        return m_charset;
    }
}
