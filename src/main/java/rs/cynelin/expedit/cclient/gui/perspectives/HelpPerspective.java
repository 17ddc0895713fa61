/*
 * Builds a locked single-view help layout. The editor area is hidden and the perspective is fixed.
 * The browser view fills almost the whole page, shows no title, and cannot be closed or moved.
 */
package rs.cynelin.expedit.cclient.gui.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.common.gui.visual.views.BrowserView;

public class HelpPerspective implements IPerspectiveFactory {

  public static final String ID = HelpPerspective.class.getSimpleName();


  @Override
  public void createInitialLayout(final IPageLayout layout) {
    final String editorArea = IPageLayout.ID_EDITOR_AREA;

    // Editor area:
    layout.setEditorAreaVisible(false);
    // Fixing the perspective stops the user from rearranging its parts, and the settings on the
    // view below reinforce that.
    layout.setFixed(true);

    // browser view
    layout.addStandaloneView(BrowserView.ID, false, IPageLayout.LEFT, IPageLayout.RATIO_MAX, editorArea);
    final IViewLayout ivl = layout.getViewLayout(BrowserView.ID);
    ivl.setCloseable(false);
    ivl.setMoveable(false);

  }

}
