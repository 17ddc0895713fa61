package rs.cynelin.expedit.common.types;

/**
 * Window size formats (the settings' gui.format).
 */
public enum EGUIFormat
{
    SMALL(800, 600),
    NORMAL(1024, 700),
    LARGE(1280, 900);

    private final int m_minWidth;
    private final int m_minHeight;

    private EGUIFormat(int p_minWidth, int p_minHeight)
    {
        m_minWidth = p_minWidth;
        m_minHeight = p_minHeight;
    }

    public int getMinWidth()
    {
        return m_minWidth;
    }

    public int getMinHeight()
    {
        return m_minHeight;
    }
}
