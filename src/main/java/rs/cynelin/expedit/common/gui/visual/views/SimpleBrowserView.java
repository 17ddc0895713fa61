package rs.cynelin.expedit.common.gui.visual.views;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;

/**
 * View holding a web browser that opens the URLs it is given; where no browser can be made, a text shows them.
 */
public class SimpleBrowserView extends AbstractBaseViewPart
{
    public static final String ID = SimpleBrowserView.class.getSimpleName();

    /**
     * Placeholder of the program's version in the shipped pages.
     */
    private static final String VERSION_PLACEHOLDER = "${version}"; //$NON-NLS-1$

    /**
     * The browser, or the read-only text that stands in for it.
     */
    private Control m_control;

    @Override
    public void createPartControl(Composite p_parent)
    {
        m_control = createBrowser(p_parent);
    }

    public void openURL(String p_url)
    {
        show(m_control, p_url, true);
    }

    @Override
    public void setFocus()
    {
        m_control.setFocus();
    }

    /**
     * Shows the given HTML page instead of a URL.
     */
    protected void setHtml(String p_html)
    {
        show(m_control, p_html, false);
    }

    /**
     * A browser in the parent; a read-only text when the platform cannot make one (no web engine, no display).
     */
    public static Control createBrowser(Composite p_parent)
    {
        try
        {
            return new Browser(p_parent, SWT.NONE);
        }
        catch (SWTError e)
        {
            AppUtils.getLogger().logException(e);
            return new Text(p_parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        }
    }

    /**
     * Shows a URL or an HTML page in a control made by {@link #createBrowser(Composite)}; the text shows a page without its tags.
     */
    public static void show(Control p_control, String p_content, boolean p_isURL)
    {
        if (p_control instanceof Browser)
        {
            if (p_isURL)
            {
                ((Browser) p_control).setUrl(p_content);
            }
            else
            {
                ((Browser) p_control).setText(p_content);
            }
        }
        else
        {
            ((Text) p_control).setText(p_isURL ? p_content : p_content.replaceAll("<[^>]*>", "").replaceAll("\\n\\s*\\n+", "\n").trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * The shipped page <code>html/&lt;name&gt;</code> with the program's version in place of ${version}; null when none ships.
     */
    public static String loadPage(String p_name)
    {
        try (InputStream in = SimpleBrowserView.class.getResourceAsStream("/html/" + p_name)) //$NON-NLS-1$
        {
            if (in == null)
            {
                return null;
            }
            return IOUtils.toString(in, StandardCharsets.UTF_8).replace(VERSION_PLACEHOLDER, String.valueOf(AppUtils.getVersionAsString(true, true)));
        }
        catch (IOException e)
        {
            AppUtils.getLogger().logException(e);
            return null;
        }
    }
}
