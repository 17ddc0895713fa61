package rs.cynelin.expedit.datamodel.types;

import rs.cynelin.expedit.common.gui.i18n.Messages;

/**
 * Kinds of internet connectivity the program is told to use.
 */
public enum EConnectivityType
{
    NONE(Messages.EConnectivityType_0);

    private final String m_labelText;

    private EConnectivityType(String p_labelText)
    {
        m_labelText = p_labelText;
    }

    public String getLabelText()
    {
        return m_labelText;
    }
}
