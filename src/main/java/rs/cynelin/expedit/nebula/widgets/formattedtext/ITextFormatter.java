package rs.cynelin.expedit.nebula.widgets.formattedtext;

/**
 * Formats what is typed into a FormattedText.
 */
public interface ITextFormatter
{
    /**
     * The text to show for the given text.
     */
    String format(String p_text);

    /**
     * The pattern, shown as a hint while the field is empty.
     */
    String getPattern();
}
