/*
 * Builds the post-login layout with the editor area hidden. The shipment list sits in the top part
 * of the page and cannot be closed. When the workspace is configured for
 * ECustomer.CITY_EXPRESS_SERBIA, the auto-import editor is placed beneath the list and cannot be
 * closed either.
 */
package rs.cynelin.expedit.common.gui.visual.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentEditorView_AutoImport;
import rs.cynelin.expedit.common.gui.visual.views.shipment.ShipmentListView;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The perspective after login: the shipments of the profile and, for City Express Serbia, the auto-import editor.
 */
public class ShipmentsPreviewPerspective implements IPerspectiveFactory
{
    /**
     * The id is the simple class name, so renaming the class changes the perspective id.
     */
    public static final String ID = ShipmentsPreviewPerspective.class.getSimpleName();

    @Override
    public void createInitialLayout(IPageLayout p_layout)
    {
        p_layout.setEditorAreaVisible(false);
        // The hidden editor area is the reference part, and 0.7 is the ratio that splits the space
        // it occupies.
        p_layout.addView(ShipmentListView.ID, IPageLayout.TOP, 0.7f, p_layout.getEditorArea());
        p_layout.getViewLayout(ShipmentListView.ID).setCloseable(false);
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.CITY_EXPRESS_SERBIA))
        {
            // The view is positioned relative to ShipmentListView.ID, so it must be added after
            // the list is added above.
            p_layout.addView(ShipmentEditorView_AutoImport.ID, IPageLayout.BOTTOM, 0.7f, ShipmentListView.ID);
            p_layout.getViewLayout(ShipmentEditorView_AutoImport.ID).setCloseable(false);
        }
    }
}
