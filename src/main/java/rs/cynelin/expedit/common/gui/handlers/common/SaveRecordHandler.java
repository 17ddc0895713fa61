package rs.cynelin.expedit.common.gui.handlers.common;

import e10.Shipment;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Saves the shipment held by the open shipment editor for the logged-in profile, then starts a new one.
 */
public class SaveRecordHandler extends AbstractHandler
{
    public static final String ID = SaveRecordHandler.class.getSimpleName();

    @Override
    public Object execute(ExecutionEvent p_event) throws ExecutionException
    {
        AbstractRecordEditorView<?> l_view = WorkbenchUtils.findEditorView();
        if (!(l_view instanceof AbstractShipmentEditorView))
        {
            throw new ExecutionException("No shipment editor is open");
        }
        AbstractShipmentEditorView l_editor = (AbstractShipmentEditorView) l_view;
        Shipment l_shipment = l_editor.getRecord();
        DBResponse l_response = DataProvider.getInstance().getDBHandlerShipment().saveRecord(l_shipment);
        if (!l_response.isOK())
        {
            throw new ExecutionException(l_response.getMessage());
        }
        l_editor.loadDefaultRecord(false);
        l_editor.updateStatusBar();
        PartManager.getInstance().refreshRecordViewers(Shipment.class);
        return null;
    }
}
