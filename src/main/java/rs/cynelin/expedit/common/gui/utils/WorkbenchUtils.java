/*
 * Opens perspectives and views in the active workbench window and finds the open record editor or
 * list view on its active page. Every lookup goes through getActivePage, which gives null when the
 * workbench is not running or has no active window, and the finders then give null as well.
 * showView opens the perspective first, so the view is shown on the page that perspective made
 * active.
 */
package rs.cynelin.expedit.common.gui.utils;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;

/**
 * Workbench navigation: perspectives and views of the active window.
 */
public class WorkbenchUtils
{
    public static void showPerspective(String p_perspectiveId) throws WorkbenchException
    {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.showPerspective(p_perspectiveId, workbench.getActiveWorkbenchWindow());
    }

    /**
     * Opens the perspective, then shows the view in it (activated or only made visible).
     */
    public static IViewPart showView(String p_perspectiveId, String p_viewId, boolean p_activate) throws WorkbenchException
    {
        showPerspective(p_perspectiveId);
        // A null secondary ID selects the view's single instance; VIEW_ACTIVATE also gives it
        // focus, while VIEW_VISIBLE only brings it to the front.
        return getActivePage().showView(p_viewId, null, p_activate ? IWorkbenchPage.VIEW_ACTIVATE : IWorkbenchPage.VIEW_VISIBLE);
    }

    public static AbstractRecordEditorView<?> findEditorView()
    {
        return findView(AbstractRecordEditorView.class);
    }

    public static AbstractRecordListView<?> findListView()
    {
        return findView(AbstractRecordListView.class);
    }

    /**
     * The active page of the active window; null off the UI thread or when no window is open.
     */
    public static IWorkbenchPage getActivePage()
    {
        if (!PlatformUI.isWorkbenchRunning())
        {
            return null;
        }
        final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        return window == null ? null : window.getActivePage();
    }

    private static <T> T findView(Class<T> p_viewClass)
    {
        final IWorkbenchPage page = getActivePage();
        if (page == null)
        {
            return null;
        }
        for (final IViewReference reference : page.getViewReferences())
        {
            // The false argument keeps views not yet created from being restored; their null
            // result fails isInstance and is skipped, and the first match in reference order wins.
            final IViewPart view = reference.getView(false);
            if (p_viewClass.isInstance(view))
            {
                return p_viewClass.cast(view);
            }
        }
        return null;
    }
}
