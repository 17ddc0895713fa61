/*
 * Window size formats, each with a minimum width and height; AppConfiguration picks one from
 * gui.format and uses NORMAL when that setting is unset.
 */
package rs.cynelin.expedit.common.types;

/**
 * Window size formats (the settings' gui.format).
 */
public enum EGUIFormat
{
    SMALL(1024, 768),
    NORMAL(1200, 860),
    LARGE(1400, 1000);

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
