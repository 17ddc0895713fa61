package rs.cynelin.expedit.common.gui.visual.views;

import java.util.Locale;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PerspectiveAdapter;

/**
 * Browser view of the Help and News perspectives: shows the page the program ships for the active perspective
 * (<code>html/help.html</code> in HelpPerspective, <code>html/news.html</code> in NewsPerspective).
 */
public class BrowserView extends SimpleBrowserView
{
    public static final String ID = BrowserView.class.getSimpleName();

    /**
     * The view is shared by both perspectives: it changes its page when the other one is activated.
     */
    private final IPerspectiveListener m_perspectiveListener = new PerspectiveAdapter()
    {
        @Override
        public void perspectiveActivated(IWorkbenchPage p_page, IPerspectiveDescriptor p_perspective)
        {
            showPage(p_perspective);
        }
    };

    @Override
    public void createPartControl(Composite p_parent)
    {
        super.createPartControl(p_parent);
        showPage(getSite().getPage().getPerspective());
        getSite().getWorkbenchWindow().addPerspectiveListener(m_perspectiveListener);
    }

    @Override
    public void dispose()
    {
        getSite().getWorkbenchWindow().removePerspectiveListener(m_perspectiveListener);
        super.dispose();
    }

    /**
     * Shows the page named after the perspective (its id without "Perspective", in lower case), if one ships.
     */
    private void showPage(IPerspectiveDescriptor p_perspective)
    {
        if (p_perspective != null)
        {
            String html = loadPage(p_perspective.getId().replace("Perspective", "").toLowerCase(Locale.ROOT) + ".html"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (html != null)
            {
                setHtml(html);
            }
        }
    }
}
