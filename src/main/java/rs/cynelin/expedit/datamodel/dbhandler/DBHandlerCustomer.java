package rs.cynelin.expedit.datamodel.dbhandler;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;


import e10.Customer;
import e10.UserProfile;

/**
 * Customers (address book) of one user profile (table CUSTOMER).
 */
public class DBHandlerCustomer
{
    private final UserProfile m_profile;
    private List<Customer> m_records;
    private int m_changeCounter = -1;

    public DBHandlerCustomer(UserProfile p_profile)
    {
        m_profile = p_profile;
    }

    /** Updates the profile's record of the same UID, else inserts it with a new UID. */
    public DBResponse saveRecord(final Customer p_record)
    {
        p_record.setUserUID(m_profile.getUID());
        try
        {
            p_record.setUID(DBAccess.queryInt("SELECT UID FROM CUSTOMER WHERE UID = ? AND USERUID = ?", p_record.getUID(), m_profile.getUID()));
            DBAccess.save("CUSTOMER", p_record.getUID(), new String[] { "USERUID" }, new Object[] { m_profile.getUID() }, p_record, uid -> p_record.setUID(uid));
            return new DBResponse(true, null);
        }
        catch (SQLException e)
        {
            return DBAccess.failed(e);
        }
    }

    /** The profile's customers, as last loaded. */
    public synchronized List<Customer> getRecords()
    {
        if (m_records == null)
        {
            reloadIfChangedRemotely();
        }
        return m_records == null ? new ArrayList<Customer>() : m_records;
    }

    /** Loads the customers again when any client changed the table since the last load. */
    public synchronized void reloadIfChangedRemotely()
    {
        try
        {
            int counter = DBAccess.changeCounter("CUSTOMER");
            if (counter != m_changeCounter || m_records == null)
            {
                m_records = query("SELECT RECORDXML FROM CUSTOMER WHERE USERUID = ? ORDER BY UID", m_profile.getUID());
                m_changeCounter = counter;
            }
        }
        catch (SQLException e)
        {
            DBAccess.failed(e);
        }
    }

    private static List<Customer> query(String p_sql, Object... p_params)
    {
        return DBAccess.queryRecords(Customer.Factory::parse, p_sql, p_params);
    }
}
