/*
 * Builds a fixed perspective that shows only the simple browser view. The view fills almost the
 * entire page, has no title bar, and cannot be closed or moved, and the editor area stays hidden.
 */
package rs.cynelin.expedit.cclient.gui.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.SimpleBrowserView;

public class SimpleBrowserPerspective implements IPerspectiveFactory {

  public static final String ID = SimpleBrowserPerspective.class.getSimpleName();


  @Override
  public void createInitialLayout(final IPageLayout layout) {
    final String editorArea = IPageLayout.ID_EDITOR_AREA;

    // Editor area:
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);


    // browser view
    layout.addStandaloneView(SimpleBrowserView.ID, false, IPageLayout.LEFT, IPageLayout.RATIO_MAX, editorArea);
    final IViewLayout ivl = layout.getViewLayout(SimpleBrowserView.ID);
    ivl.setCloseable(false);
    ivl.setMoveable(false);
  }

}
