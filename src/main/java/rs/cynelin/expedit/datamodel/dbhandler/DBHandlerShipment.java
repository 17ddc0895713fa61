package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;


import e10.Packet;
import e10.Shipment;
import e10.UserProfile;

/**
 * Shipments of one user profile (table SHIPMENT) and their parcel numbers (table PARCEL).
 */
public class DBHandlerShipment
{
    private final UserProfile m_profile;
    private List<Shipment> m_records;
    private int m_changeCounter = -1;

    public DBHandlerShipment(UserProfile p_profile)
    {
        m_profile = p_profile;
    }

    /** The stored shipment holding the parcel, null when not yet imported. */
    public Shipment getShipmentForParcel(Packet p_parcel)
    {
        List<Shipment> shipments = query("SELECT S.RECORDXML FROM SHIPMENT S JOIN PARCEL P ON P.SHIPMENTUID = S.UID WHERE S.USERUID = ? AND P.PARCELNUMBER = ?",
                m_profile.getUID(), p_parcel.getParcelNumber());
        return shipments.isEmpty() ? null : shipments.get(0);
    }

    /** Updates the profile's record of the same UID, else inserts it with a new UID. */
    public DBResponse saveRecord(final Shipment p_record)
    {
        p_record.setUserUID(m_profile.getUID());
        try
        {
            p_record.setUID(DBAccess.queryInt("SELECT UID FROM SHIPMENT WHERE UID = ? AND USERUID = ?", p_record.getUID(), m_profile.getUID()));
            DBAccess.save("SHIPMENT", p_record.getUID(), new String[] { "USERUID" }, new Object[] { m_profile.getUID() }, p_record, uid -> p_record.setUID(uid));
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }

    /** Stores the parcel numbers of a saved shipment; unless p_append, those stored before are replaced. */
    public void importParcels(Shipment p_shipment, boolean p_append) throws SQLException
    {
        if (!p_append)
        {
            DBAccess.update("DELETE FROM PARCEL WHERE SHIPMENTUID = ?", p_shipment.getUID());
        }
        for (Packet packet : p_shipment.getPacketsArray())
        {
            DBAccess.update("INSERT INTO PARCEL (PARCELNUMBER, SHIPMENTUID, USERUID) VALUES (?, ?, ?)", packet.getParcelNumber(), p_shipment.getUID(), m_profile.getUID());
        }
    }

    /** The profile's shipments, loaded again when the table changed since. */
    public synchronized List<Shipment> getRecords()
    {
        reloadIfChangedRemotely();
        return m_records == null ? new ArrayList<Shipment>() : m_records;
    }

    /** Loads the shipments again when any client changed the table since the last load. */
    public synchronized void reloadIfChangedRemotely()
    {
        try
        {
            int counter = DBAccess.changeCounter("SHIPMENT");
            if (counter != m_changeCounter || m_records == null)
            {
                m_records = query("SELECT RECORDXML FROM SHIPMENT WHERE USERUID = ? ORDER BY UID", m_profile.getUID());
                m_changeCounter = counter;
            }
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
        }
    }

    private static List<Shipment> query(String p_sql, Object... p_params)
    {
        return DBAccess.queryRecords(Shipment.Factory::parse, p_sql, p_params);
    }
}
