package rs.cynelin.expedit.common.gui.utils;

import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

/**
 * The printers of the system, asked in the UI thread (SWT printing is not thread-safe).
 */
public class PrintUtils
{
    /**
     * @return the default printer, null when there is none
     */
    public static PrinterData getDefaultPrinterData()
    {
        final PrinterData[] l_result = new PrinterData[1];
        Display.getDefault().syncExec(() -> l_result[0] = Printer.getDefaultPrinterData());
        return l_result[0];
    }

    public static PrinterData[] getPrintersList()
    {
        final PrinterData[][] l_result = new PrinterData[1][];
        Display.getDefault().syncExec(() -> l_result[0] = Printer.getPrinterList());
        return l_result[0];
    }
}
