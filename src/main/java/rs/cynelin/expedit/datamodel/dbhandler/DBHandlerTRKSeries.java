package rs.cynelin.expedit.datamodel.dbhandler;

import e10.TrackingSerie;

// class (DB handler)
public class DBHandlerTRKSeries {
    public int[] getAvailableNumbersCount() { return null; }
    public int getWarningNumbersLevel() { return 0; }
    public Boolean checkIfSerieExists(TrackingSerie serie) { return null; }
    public DBResponse saveRecord(TrackingSerie serie) { return null; }
    public DBResponse deleteRecord(TrackingSerie serie) { return null; }
}
