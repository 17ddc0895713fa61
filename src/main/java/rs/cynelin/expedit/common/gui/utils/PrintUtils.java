package rs.cynelin.expedit.common.gui.utils;

import java.util.Arrays;

import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

/**
 * The printers of the system, asked in the UI thread (SWT printing is not thread-safe).
 */
public class PrintUtils
{
    private static final String FILE_PRINTER_DRIVER = "GtkPrintBackendFile";

    /**
     * @return the default printer, null when there is none
     */
    public static PrinterData getDefaultPrinterData()
    {
        final PrinterData[] l_result = new PrinterData[1];
        Display.getDefault().syncExec(() -> l_result[0] = Printer.getDefaultPrinterData());
        return l_result[0];
    }

    /**
     * @return the printers, without GTK's "Print to File" (it prints no stickers)
     */
    public static PrinterData[] getPrintersList()
    {
        final PrinterData[][] l_result = new PrinterData[1][];
        Display.getDefault().syncExec(() -> l_result[0] = Printer.getPrinterList());
        return Arrays.stream(l_result[0]).filter(p -> !FILE_PRINTER_DRIVER.equals(p.driver)).toArray(PrinterData[]::new);
    }
}
