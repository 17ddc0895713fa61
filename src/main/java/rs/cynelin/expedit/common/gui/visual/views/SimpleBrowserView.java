package rs.cynelin.expedit.common.gui.visual.views;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.utils.URLUtils;

/**
 * View holding a web browser that opens the URLs it is given; where no browser can be made, a text shows them.
 * Pages are fetched by the program, so that they go through its proxy setting (the web engine does not use it).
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
        if (m_control instanceof Browser)
        {
            ((Browser) m_control).addLocationListener(new LocationAdapter()
            {
                @Override
                public void changing(LocationEvent p_event)
                {
                    // a followed link is fetched like the first page
                    if (p_event.location.startsWith("http")) //$NON-NLS-1$
                    {
                        p_event.doit = false;
                        String url = p_event.location;
                        m_control.getDisplay().asyncExec(() -> openURL(url));
                    }
                }
            });
        }
    }

    public void openURL(String p_url)
    {
        if (m_control instanceof Browser)
        {
            try
            {
                ((Browser) m_control).setText(fetchPage(p_url), false);
            }
            catch (IOException e)
            {
                AppUtils.getLogger().logException(e);
                ((Browser) m_control).setText(String.format("<p>%s</p><p>%s</p>", p_url, e), false); //$NON-NLS-1$
            }
        }
        else
        {
            ((Text) m_control).setText(p_url);
        }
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
        show(m_control, p_html);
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
     * Shows an HTML page in a control made by {@link #createBrowser(Composite)}; the text shows it without its tags.
     */
    public static void show(Control p_control, String p_html)
    {
        if (p_control instanceof Browser)
        {
            ((Browser) p_control).setText(p_html);
        }
        else
        {
            ((Text) p_control).setText(p_html.replaceAll("<[^>]*>", "").replaceAll("\\n\\s*\\n+", "\n").trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * The page at the URL, read through the program's connection (and so its proxy), with the URL as its base for relative links.
     */
    static String fetchPage(String p_url) throws IOException
    {
        return String.format("<base href=\"%s\">%s", p_url, URLUtils.readURLtoString(p_url)); //$NON-NLS-1$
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
