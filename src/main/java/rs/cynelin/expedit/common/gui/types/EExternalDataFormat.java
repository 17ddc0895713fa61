package rs.cynelin.expedit.common.gui.types;

/**
 * Formats of the files shipments are imported from; the file extension is the lower-case name.
 */
public enum EExternalDataFormat
{
    CSV, TXT, XLS, XLSX;

    public String getExtension(boolean p_withDot)
    {
        return (p_withDot ? "." : "") + name().toLowerCase();
    }
}
