package rs.cynelin.expedit.nebula.widgets.formattedtext;

/**
 * An edit mask: each <code>#</code> takes a digit, every other character is a literal that is inserted
 * when the next digit is typed. Other characters typed are dropped, as are digits beyond the mask.
 */
public class MaskFormatter implements ITextFormatter
{
    private static final char DIGIT = '#';

    private final String m_editPattern;

    public MaskFormatter(String p_editPattern)
    {
        m_editPattern = p_editPattern;
    }

    @Override
    public String format(String p_text)
    {
        final StringBuilder result = new StringBuilder();
        int position = 0;
        for (int i = 0; i < m_editPattern.length(); i++)
        {
            while (position < p_text.length() && !Character.isDigit(p_text.charAt(position)))
            {
                position++;
            }
            if (position == p_text.length())
            {
                break;
            }
            final char maskChar = m_editPattern.charAt(i);
            if (maskChar == DIGIT)
            {
                result.append(p_text.charAt(position++));
            }
            else
            {
                result.append(maskChar);
            }
        }
        return result.toString();
    }

    @Override
    public String getPattern()
    {
        return m_editPattern;
    }
}
