/*
 * Checks MaskFormatter with a bank-account mask of 3, 13 and 2 digits, once on its own and once
 * attached to an SWT Text through FormattedText, where typing must show the dash and move the
 * caret past it.
 */
package rs.cynelin.expedit.nebula.widgets.formattedtext;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class MaskFormatterTest
{
    private static final String BANK_ACCOUNT = "###-#############-##";

    @Test
    void insertsLiteralsAndDropsWhatTheMaskCannotTake()
    {
        final MaskFormatter formatter = new MaskFormatter(BANK_ACCOUNT);
        assertEquals("", formatter.format(""));
        // A literal is not added until a character follows it: 123 stays 123, while 1234 becomes
        // 123-4.
        assertEquals("123", formatter.format("123"));
        assertEquals("123-4", formatter.format("1234"));
        // Once the letter and the space are dropped, 20 digits remain; the mask takes 18, so 160,
        // 0000000012345 and 67 are kept and the final 89 is cut.
        assertEquals("160-0000000012345-67", formatter.format("16a0 00000000123456789"));
    }

    @Test
    void textShowsTheMaskWhileTyping()
    {
        final Shell shell = new Shell(Display.getDefault());
        final Text text = new Text(shell, SWT.BORDER);
        new FormattedText(text).setFormatter(new MaskFormatter(BANK_ACCOUNT));
        text.insert("1601");
        assertEquals("160-1", text.getText());
        // Caret 5 sits after 1, 6, 0, the inserted dash and 1, so it skips the literal.
        assertEquals(5, text.getCaretPosition());
        text.setText("");
        assertEquals("", text.getText());
        shell.dispose();
    }
}
