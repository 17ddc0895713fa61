package rs.cynelin.expedit.nebula.widgets.formattedtext;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Keeps the content of a Text formatted by its formatter while the user types (and when the program sets
 * it), with the caret after the last digit typed.
 */
public class FormattedText
{
    private final Text m_text;
    private ITextFormatter m_formatter = null;
    private boolean m_formatting = false;

    public FormattedText(Text p_text)
    {
        m_text = p_text;
        m_text.addVerifyListener(new VerifyListener()
        {
            @Override
            public void verifyText(VerifyEvent p_event)
            {
                handleVerify(p_event);
            }
        });
    }

    public void setFormatter(ITextFormatter p_formatter)
    {
        m_formatter = p_formatter;
        m_text.setMessage(p_formatter.getPattern());
    }

    private void handleVerify(VerifyEvent p_event)
    {
        // With no formatter, edits pass unchanged; while m_formatting is set, the event comes from
        // this class's own setText.
        if (m_formatter == null || m_formatting)
        {
            return;
        }
        final String old = m_text.getText();
        final String candidate = old.substring(0, p_event.start) + p_event.text + old.substring(p_event.end);
        final String formatted = m_formatter.format(candidate);
        if (formatted.equals(candidate))
        {
            return;
        }
        p_event.doit = false;
        final int digitsBeforeCaret = countDigits(candidate, p_event.start + p_event.text.length());
        int caret = 0;
        // Example with mask ##/##: typing 3 into "12" gives candidate "123" and formatted "12/3";
        // three digits precede the caret, so caret ends at 4, after the 3.
        for (int digits = 0; caret < formatted.length() && digits < digitsBeforeCaret; caret++)
        {
            if (Character.isDigit(formatted.charAt(caret)))
            {
                digits++;
            }
        }
        m_formatting = true;
        try
        {
            m_text.setText(formatted);
        }
        finally
        {
            m_formatting = false;
        }
        m_text.setSelection(caret);
    }

    private static int countDigits(String p_text, int p_end)
    {
        int digits = 0;
        for (int i = 0; i < p_end; i++)
        {
            if (Character.isDigit(p_text.charAt(i)))
            {
                digits++;
            }
        }
        return digits;
    }
}
