/*
 * Lays out the login screen as a fixed perspective with the editor hidden. The login view takes
 * nearly the whole page as an untitled view that cannot be closed or moved. A version-news view is
 * registered beside it as a fast view.
 */
package rs.cynelin.expedit.cclient.gui.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

import rs.cynelin.expedit.cclient.gui.views.AbstractLoginView;
import rs.cynelin.expedit.common.gui.visual.views.intro.IntroView_VersionNews;

public class LoginPerspective implements IPerspectiveFactory {

  public static final String ID = LoginPerspective.class.getSimpleName();


  @Override
  public void createInitialLayout(final IPageLayout layout) {
    final String editorArea = IPageLayout.ID_EDITOR_AREA;

    // Editor area:
    layout.setEditorAreaVisible(false);
    layout.setFixed(true);


    // login view
    final String viewID = AbstractLoginView.ID();

    layout.addStandaloneView(viewID, false, IPageLayout.LEFT, IPageLayout.RATIO_MAX, editorArea);
    // As a fast view it stays minimized until the user opens it, and it then takes half the page
    // width.
    layout.addFastView(IntroView_VersionNews.ID, 0.50f);

    final IViewLayout ivl = layout.getViewLayout(viewID);
    ivl.setCloseable(false);
    ivl.setMoveable(false);
  }

}
