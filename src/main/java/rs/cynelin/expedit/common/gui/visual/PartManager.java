package rs.cynelin.expedit.common.gui.visual;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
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
     * Shows the user perspective when a user is logged in, the system (login) perspective otherwise; after a logout
     * the user perspective is closed, so that only a login opens it again.
     */
    public void handleSessionChanged()
    {
        final boolean loggedIn = SessionDataProvider.getInstance().isUserLoggedIn();
        final String perspectiveId = loggedIn ? GUIUtils.INITIAL_USER_PERSPECTIVE_ID : GUIUtils.INITIAL_SYSTEM_PERSPECTIVE_ID;
        try
        {
            WorkbenchUtils.showPerspective(perspectiveId);
            if (!loggedIn)
            {
                final IWorkbenchPage page = WorkbenchUtils.getActivePage();
                page.closePerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(GUIUtils.INITIAL_USER_PERSPECTIVE_ID), false, false);
            }
            // list views kept from an earlier session show the records of the profile now logged in
            refreshRecordViewers();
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
            if (view instanceof AbstractRecordListView && isListOf(view.getClass(), p_recordClass))
            {
                ((AbstractRecordListView<?>) view).refresh();
            }
        }
    }

    /**
     * Whether the list view class lists records of the class (by the type argument it gives to
     * AbstractRecordListView; a list whose argument is not a plain class is taken as listing any).
     */
    private static boolean isListOf(Class<?> p_viewClass, Class<?> p_recordClass)
    {
        Class<?> viewClass = p_viewClass;
        while (!AbstractRecordListView.class.equals(viewClass.getSuperclass()))
        {
            viewClass = viewClass.getSuperclass();
        }
        final Type superType = viewClass.getGenericSuperclass();
        if (p_recordClass == null || !(superType instanceof ParameterizedType))
        {
            return true;
        }
        final Type recordType = ((ParameterizedType) superType).getActualTypeArguments()[0];
        return !(recordType instanceof Class) || p_recordClass.equals(recordType);
    }
}
