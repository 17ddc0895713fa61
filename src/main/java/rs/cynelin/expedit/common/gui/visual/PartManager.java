package rs.cynelin.expedit.common.gui.visual;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.WorkbenchException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;

/**
 * The parts of the active workbench page: lookup, the perspective that follows a login or logout, and
 * refreshing the record lists.
 */
public class PartManager
{
    private static final PartManager INSTANCE = new PartManager();

    private PartManager()
    {
    }

    public static PartManager getInstance()
    {
        return INSTANCE;
    }

    public IWorkbenchPart getWorkbenchPart(String p_viewId)
    {
        final IWorkbenchPage page = WorkbenchUtils.getActivePage();
        return page == null ? null : page.findView(p_viewId);
    }

    public IWorkbenchPart getActivePart()
    {
        final IWorkbenchPage page = WorkbenchUtils.getActivePage();
        return page == null ? null : page.getActivePart();
    }

    /**
     * Shows the user perspective when a user is logged in, the system (login) perspective otherwise.
     */
    public void handleSessionChanged()
    {
        final boolean loggedIn = SessionDataProvider.getInstance().isUserLoggedIn();
        final String perspectiveId = loggedIn ? GUIUtils.INITIAL_USER_PERSPECTIVE_ID : GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID;
        try
        {
            WorkbenchUtils.showPerspective(perspectiveId);
        }
        catch (WorkbenchException e)
        {
            AppUtils.getLogger().logException(e);
        }
    }

    public void refreshRecordViewers()
    {
        refreshRecordViewers(null);
    }

    /**
     * Refreshes the open record lists of the record class (all of them for null).
     */
    public void refreshRecordViewers(Class<?> p_recordClass)
    {
        final IWorkbenchPage page = WorkbenchUtils.getActivePage();
        if (page == null)
        {
            return;
        }
        for (final IViewReference reference : page.getViewReferences())
        {
            final IViewPart view = reference.getView(false);
            if (view instanceof AbstractRecordListView
                    && (p_recordClass == null || p_recordClass.equals(getRecordClass(view.getClass()))))
            {
                ((AbstractRecordListView<?>) view).refresh();
            }
        }
    }

    /**
     * The type argument the list view class gives to AbstractRecordListView.
     */
    private static Type getRecordClass(Class<?> p_viewClass)
    {
        Class<?> viewClass = p_viewClass;
        while (!AbstractRecordListView.class.equals(viewClass.getSuperclass()))
        {
            viewClass = viewClass.getSuperclass();
        }
        final Type superType = viewClass.getGenericSuperclass();
        return superType instanceof ParameterizedType ? ((ParameterizedType) superType).getActualTypeArguments()[0] : null;
    }
}
