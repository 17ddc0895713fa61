package rs.cynelin.expedit.common.gui.utils;


// class (static utility)
public class PrintUtils {
    public static org.eclipse.swt.printing.PrinterData getDefaultPrinterData() { return null; }
    public static org.eclipse.swt.printing.PrinterData[] getPrintersList() { return null; }
}
