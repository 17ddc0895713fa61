/*
 * Builds the reseller login screen as a fixed perspective with the editor area hidden. The
 * reseller login view is its only part. That view fills nearly the full page, shows no title, and
 * is locked against closing and moving.
 */
package rs.cynelin.expedit.cclient.gui.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.cclient.gui.views.LoginResellerView;

public class LoginResellerPerspective implements IPerspectiveFactory {

  public static final String ID = LoginResellerPerspective.class.getSimpleName();


  @Override
  public void createInitialLayout(final IPageLayout layout) {
    final String editorArea = IPageLayout.ID_EDITOR_AREA;

    // Editor area:
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);


    // login view
    layout.addStandaloneView(LoginResellerView.ID, false, IPageLayout.LEFT, IPageLayout.RATIO_MAX, editorArea);
    final IViewLayout ivl = layout.getViewLayout(LoginResellerView.ID);
    ivl.setCloseable(false);
    ivl.setMoveable(false);
  }

}
