package rs.cynelin.expedit.datamodel.utils;

import java.util.Calendar;

/**
 * Helpers for values stored in the database.
 */
public class SQLUtils
{
    /** The current time with whole seconds, as timestamps are stored. */
    public static Calendar createCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
