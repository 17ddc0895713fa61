package rs.cynelin.expedit.datamodel.utils;


// class (static utility)
public class SQLUtils {
    public static java.util.Calendar createCalendar() { return null; }
}
