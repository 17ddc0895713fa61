package rs.cynelin.expedit.common.gui.utils;

import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;

// class (static utility)
public class WorkbenchUtils {
    public static void showPerspective(String perspectiveId) throws org.eclipse.ui.WorkbenchException {  }
    public static org.eclipse.ui.IViewPart showView(String perspectiveId, String viewId, boolean p3) throws org.eclipse.ui.PartInitException { return null; }
    public static AbstractRecordEditorView<?> findEditorView() { return null; }
    public static AbstractRecordListView<?> findListView() { return null; }
}
