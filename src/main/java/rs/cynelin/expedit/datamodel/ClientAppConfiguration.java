package rs.cynelin.expedit.datamodel;


// implied
public class ClientAppConfiguration {
    public boolean getCheckCloneWS() { return false; }
    public int getAutoImportCheckFolderIntervalMS() { return 0; }
    public String getAutoImportFolder() { return null; }
    public boolean getAutoImportPrintManually() { return false; }
}
