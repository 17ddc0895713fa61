package rs.cynelin.expedit.common.gui.utils;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.program.Program;

import rs.cynelin.expedit.common.AppUtils;

/**
 * Opens external programs.
 */
public class ExternalUtils
{
    public ExternalUtils()
    {
    }

    /**
     * Opens the desktop's mail program with a new message (a mailto: link); the attachment, when given, is
     * passed as the link's attachment parameter.
     */
    public void openMailWindows(String p_to, String p_subject, String p_body, File p_attachment)
    {
        final StringBuilder mailto = new StringBuilder("mailto:").append(p_to)
                .append("?subject=").append(encode(p_subject))
                .append("&body=").append(encode(p_body));
        if (p_attachment != null)
        {
            mailto.append("&attachment=").append(encode(p_attachment.getAbsolutePath()));
        }
        if (Program.launch(mailto.toString()))
        {
            return;
        }
        try
        {
            Desktop.getDesktop().mail(new URI(mailto.toString()));
        }
        catch (Exception e)
        {
            AppUtils.getLogger().logException(e);
        }
    }

    private static String encode(String p_text)
    {
        return URLEncoder.encode(p_text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
