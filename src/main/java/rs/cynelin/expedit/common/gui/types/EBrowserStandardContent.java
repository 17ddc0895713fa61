package rs.cynelin.expedit.common.gui.types;

/**
 * Standard contents the browser command opens; the command parameter "standardContentID" carries the constant's name.
 */
public enum EBrowserStandardContent
{
    _UNDEFINED, CHANGELOG, FAQ, HELP_VIDEO;

    /**
     * The constant of the given name; _UNDEFINED for null or an unknown name.
     */
    public static EBrowserStandardContent getValueOfSafely(String p_name)
    {
        for (EBrowserStandardContent value : values())
        {
            if (value.name().equals(p_name))
            {
                return value;
            }
        }
        return _UNDEFINED;
    }
}
