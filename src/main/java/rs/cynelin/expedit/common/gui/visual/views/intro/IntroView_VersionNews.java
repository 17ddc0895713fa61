package rs.cynelin.expedit.common.gui.visual.views.intro;

import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.gui.visual.views.SimpleBrowserView;

/**
 * Fast view of the login perspective: what is new in this version (the shipped page <code>html/news.html</code>).
 */
public class IntroView_VersionNews extends SimpleBrowserView
{
    public static final String ID = IntroView_VersionNews.class.getSimpleName();

    /**
     * The shipped page of this version's news.
     */
    public static final String NEWS_PAGE = "news.html"; //$NON-NLS-1$

    @Override
    public void createPartControl(Composite p_parent)
    {
        super.createPartControl(p_parent);
        setHtml(loadPage(NEWS_PAGE));
    }
}
