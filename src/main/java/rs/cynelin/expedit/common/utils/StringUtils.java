package rs.cynelin.expedit.common.utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The program's own string helpers (transliteration to ASCII, splitting, whitespace removal).
 */
public class StringUtils
{
    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{M}+");

    /** The text in ASCII: Serbian and Slovak letters transliterated (đ = dj, č = c, ľ = l, ...), other characters dropped. */
    public static String unicodeToAscii(String p_text)
    {
        return unicodeToAscii(p_text, false, false);
    }

    /**
     * As {@link #unicodeToAscii(String)}; p_lowerCase gives lower case, p_lettersAndDigitsOnly replaces every run
     * of other characters by one '_'.
     */
    public static String unicodeToAscii(String p_text, boolean p_lowerCase, boolean p_lettersAndDigitsOnly)
    {
        if (p_text == null)
        {
            return null;
        }
        String text = p_text.replace("đ", "dj").replace("Đ", "Dj").replace("ß", "ss").replace("ł", "l").replace("Ł", "L");
        text = COMBINING_MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
        text = text.replaceAll("[^\\x20-\\x7E]", "");
        if (p_lowerCase)
        {
            text = text.toLowerCase();
        }
        if (p_lettersAndDigitsOnly)
        {
            text = text.replaceAll("[^A-Za-z0-9]+", "_");
        }
        return text;
    }

    /** The parts of the line between separators (a literal text); p_trim trims them, p_keepEmpty keeps empty ones. */
    public static List<String> splitAsList(String p_line, String p_separator, boolean p_trim, boolean p_keepEmpty)
    {
        if (p_line == null)
        {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        if (p_line.trim().length() == 0)
        {
            return parts;
        }
        for (String part : p_line.split(Pattern.quote(p_separator), -1))
        {
            String value = p_trim ? part.trim() : part;
            if (p_keepEmpty || value.length() > 0)
            {
                parts.add(value);
            }
        }
        return parts;
    }

    public static String excludeWhitespaces(String p_text)
    {
        return p_text == null ? null : p_text.replaceAll("[\\s\\u00A0]", "");
    }
}
