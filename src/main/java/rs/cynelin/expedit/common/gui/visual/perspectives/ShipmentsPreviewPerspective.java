package rs.cynelin.expedit.common.gui.visual.perspectives;


// class (Eclipse perspective, IPerspectiveFactory)
public class ShipmentsPreviewPerspective implements org.eclipse.ui.IPerspectiveFactory {
    public static final String ID = ShipmentsPreviewPerspective.class.getSimpleName();
    public void createInitialLayout(org.eclipse.ui.IPageLayout layout) {  }
}
