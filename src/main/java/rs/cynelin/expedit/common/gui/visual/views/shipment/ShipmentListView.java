/*
 * Lists the logged-in profile's shipments in four columns: the first packet's parcel number, the
 * reference, the receiver name, and the postal code with the city. On creation it registers a
 * refresh callback with GlobalListenersManager under Shipment.class, so a change to shipments
 * reloads the table from DataProvider's shipment handler. dispose removes that same callback. For
 * the Express One Bosnia configuration with network checks enabled, it also adds the
 * internet-access item to the view's status line.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Shipment;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.swt.widgets.Composite;

import rs.cynelin.expedit.common.GlobalListenersManager;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.statusBarContribution.InternetAccessInfoStatusLineContributionItem;
import rs.cynelin.expedit.common.gui.visual.views.AbstractRecordListView;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.DataProvider;
import rs.cynelin.expedit.datamodel.types.ECustomer;
import rs.cynelin.expedit.datamodel.utils.WorkspaceUtils;

/**
 * The shipments of the logged-in profile; reloaded when shipments change elsewhere.
 */
public class ShipmentListView extends AbstractRecordListView<Shipment>
{
    public static final String ID = ShipmentListView.class.getSimpleName();

    /**
     * One Runnable instance is kept in a field so that the object removed in dispose is the same
     * one registered in createPartControl.
     */
    private final Runnable m_shipmentsChanged = this::refresh;

    @Override
    public void createPartControl(Composite p_parent)
    {
        super.createPartControl(p_parent);
        // Registered after super.createPartControl, so a change notice can only trigger refresh
        // once the table exists.
        GlobalListenersManager.getInstance().addListener(Shipment.class, m_shipmentsChanged);
        // the flag that SimpleInternetConnectivityCheckJob sets (Express One, Bosnia)
        if (WorkspaceUtils.isConfiguredFor(null, ECustomer.EXPRESS_ONE_BOSNIA) && AppConfiguration.getInstance().checkNetworkAvailability())
        {
            IStatusLineManager l_statusLine = getViewSite().getActionBars().getStatusLineManager();
            l_statusLine.add(new InternetAccessInfoStatusLineContributionItem());
            // update(true) forces the status line to rebuild so that the newly added item is
            // shown.
            l_statusLine.update(true);
        }
    }

    @Override
    protected void createColumns()
    {
        // A shipment without packets yields null here, which the base class shows as an empty
        // cell.
        addColumn(Messages.ShipmentListView_3, 130, p_shipment -> p_shipment.sizeOfPacketsArray() > 0 ? p_shipment.getPacketsArray(0).getParcelNumber() : null);
        addColumn(Messages.ShipmentListView_0, 120, Shipment::getReferenceNr);
        addColumn(Messages.ShipmentListView_1, 220, Shipment::getReceiverName);
        // Missing parts become empty strings and the result is trimmed. For example, postal code
        // "11000" with no city shows "11000" instead of "11000 ".
        addColumn(Messages.ShipmentListView_2, 180, p_shipment -> (Objects.toString(p_shipment.getReceiverPostalCode(), "") + " " + Objects.toString(p_shipment.getReceiverCity(), "")).trim());
    }

    @Override
    protected List<Shipment> getRecords()
    {
        return DataProvider.getInstance().getDBHandlerShipment().getRecords();
    }

    @Override
    public void dispose()
    {
        // Removes the listener before the controls go away, so a later shipment change does not
        // refresh a disposed view.
        GlobalListenersManager.getInstance().removeListener(Shipment.class, m_shipmentsChanged);
        super.dispose();
    }
}
