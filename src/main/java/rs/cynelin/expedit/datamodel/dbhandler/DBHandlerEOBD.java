package rs.cynelin.expedit.datamodel.dbhandler;

import e10.EndOfTheDayReport;

// class (DB handler)
public class DBHandlerEOBD {
    public static EndOfTheDayReport getStoredCopyReport(int uid) { return null; }
    public void reload() {  }
}
