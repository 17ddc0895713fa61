package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Shipment;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordEditorView;
import rs.cynelin.expedit.datamodel.DataProvider;

/**
 * Base of the shipment editors: a new shipment is empty; the status line shows the free tracking numbers.
 */
public abstract class AbstractShipmentEditorView extends AbstractRecordEditorView<Shipment>
{
    @Override
    protected Shipment createDefaultRecord()
    {
        return Shipment.Factory.newInstance();
    }

    /**
     * Shows the free tracking numbers of the logged-in profile in the view's status line.
     */
    public void updateStatusBar()
    {
        int[] l_availableNumbers = DataProvider.getInstance().getDBHandlerTrackingSeries().getAvailableNumbersCount();
        getViewSite().getActionBars().getStatusLineManager().setMessage(String.format(Messages.AbstractShipmentEditorView_0, l_availableNumbers[0]));
    }
}
