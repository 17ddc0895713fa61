package rs.cynelin.expedit.common.gui.handlers.common;

import e10.Shipment;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.print.PrintJobManager;
import rs.cynelin.expedit.common.gui.utils.GUIUtils;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.PartManager;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.common.gui.visual.views.shipment.AbstractShipmentEditorView;
import rs.cynelin.expedit.common.logger.ELogEntryType;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.dbhandler.DBResponse;

/**
 * Saves the shipment held by the open shipment editor for the logged-in profile, then starts a new one.
 * A shipment without a number gets the next free number of the profile's tracking series; after the save its
 * sticker is printed when the profile's workspace settings ask for it (EditorShipmentSavePrintsSticker).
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
        DataProvider l_dataProvider = DataProvider.getInstance();
        if (l_shipment.sizeOfPacketsArray() == 0)
        {
            String l_number = l_dataProvider.getDBHandlerTrackingSeries().takeNextNumber();
            if (l_number == null)
            {
                GUIUtils.asyncDisplayMessage(ELogEntryType.ERROR, AppUtils.APPLICATION_TITLE, Messages.SaveRecordHandler_0);
                throw new ExecutionException(Messages.SaveRecordHandler_0);
            }
            l_shipment.addNewPackets().setParcelNumber(l_number);
        }
        DBResponse l_response = l_dataProvider.getDBHandlerShipment().saveRecord(l_shipment);
        if (!l_response.isOK())
        {
            throw new ExecutionException(l_response.getMessage());
        }
        l_editor.loadDefaultRecord(false);
        l_editor.updateStatusBar();
        PartManager.getInstance().refreshRecordViewers(Shipment.class);
        if (l_dataProvider.getUserProfile().getWorkspaceConfigurationProfile().getEditorShipmentSavePrintsSticker())
        {
            printSticker(l_shipment);
        }
        return null;
    }

    /**
     * Prints the saved shipment's sticker on the default printer. Without a printer the no-printer message shows;
     * a failed print is logged. The shipment stays saved either way.
     */
    private static void printSticker(Shipment p_shipment)
    {
        String l_printer = AppUtils.getDefaultPrinter();
        if (l_printer == null)
        {
            GUIUtils.asyncDisplayMessage(ELogEntryType.WARNING, AppUtils.APPLICATION_TITLE, Messages.Error_NoPrintersAvailable);
            return;
        }
        try
        {
            PrintJobManager.printSticker(p_shipment, DataProvider.getInstance().getUserProfile(), l_printer);
        }
        catch (Exception e)
        {
            AppUtils.getLogger().logException(e);
        }
    }
}
