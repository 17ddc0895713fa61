/*
 * Opens the auto-import editor in a fresh SWT shell for each test and feeds it files through
 * loadFileRecord, then checks the record it builds. A text file holds one semicolon-separated
 * line: reference, receiver name, street, postal code, city, a sixth field the test does not
 * check, weight, COD value and note. A spreadsheet holds the same fields in the cells of its first
 * row. Several kinds of file return false: content wrong for the extension, an extension the view
 * does not read, too few fields, an empty city, a non-numeric weight, or an empty or cut-off
 * workbook.
 */
package rs.cynelin.expedit.common.gui.visual.views.shipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import e10.Shipment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the auto-import editor makes of the files AutoImportShipmentJob hands it
 * (true: saved and renamed .done; false: renamed .notProcessed).
 */
class ShipmentEditorView_AutoImportTest
{
    @TempDir
    Path m_folder;

    private Shell m_shell;
    private ShipmentEditorView_AutoImport m_view;

    @BeforeEach
    void openView()
    {
        // Each test gets its own shell and view; closeView disposes the shell, and the view's
        // controls with it.
        m_shell = new Shell(Display.getDefault());
        m_view = new ShipmentEditorView_AutoImport();
        m_view.createPartControl(m_shell);
    }

    @AfterEach
    void closeView()
    {
        m_shell.dispose();
    }

    private File write(String p_name, String p_content) throws IOException
    {
        // Writes the text as UTF-8 into the temporary folder and returns the file.
        return Files.writeString(m_folder.resolve(p_name), p_content, StandardCharsets.UTF_8).toFile();
    }

    @Test
    void csvLineIsLoadedAndHeldUntilSaved() throws IOException
    {
        assertTrue(m_view.isReady());
        // A byte-order mark, a blank first line, Windows line ends and an upper-case extension are
        // all accepted. The weight 2,5 uses a decimal comma and the COD value 1500.50 a point;
        // both are read as numbers.
        File l_file = write("order.CSV", "\uFEFF\r\nR-17;Petar Petrović;Kneza Miloša 5;11000;Beograd;0641234567;2,5;1500.50;lomljivo\r\n");

        assertTrue(m_view.loadFileRecord(l_file));

        Shipment l_shipment = m_view.getRecord();
        assertEquals("R-17", l_shipment.getReferenceNr());
        assertEquals("Petar Petrović", l_shipment.getReceiverName());
        assertEquals("11000", l_shipment.getReceiverPostalCode());
        assertEquals("Beograd", l_shipment.getReceiverCity());
        assertEquals(2.5, l_shipment.getWeight());
        assertEquals(1500.5, l_shipment.getCodValue());
        assertEquals("lomljivo", l_shipment.getNote());
    }

    @Test
    void excelFirstRowIsLoadedWithEmptyCellsForMissingOnes() throws IOException
    {
        File l_file = m_folder.resolve("order.xls").toFile();
        try (HSSFWorkbook l_workbook = new HSSFWorkbook(); OutputStream l_out = new FileOutputStream(l_file))
        {
            Row l_row = l_workbook.createSheet().createRow(0);
            // Cells 0 to 4 are text. Cell 3 is then overwritten with the number 21000, cell 5 is
            // never created, and the weight is a number in cell 6.
            String[] l_texts = { "R-18", "Đorđe Ćirić", "Zmaj Jovina 3", "", "Novi Sad" };
            for (int i = 0; i < l_texts.length; i++)
            {
                l_row.createCell(i).setCellValue(l_texts[i]);
            }
            l_row.getCell(3).setCellValue(21000);
            l_row.createCell(6).setCellValue(3.25);
            l_workbook.write(l_out);
        }

        assertTrue(m_view.loadFileRecord(l_file));

        Shipment l_shipment = m_view.getRecord();
        // A numeric postal code cell comes back as 21000, not 21000.0.
        assertEquals("21000", l_shipment.getReceiverPostalCode());
        assertEquals(3.25, l_shipment.getWeight());
        // The missing cells 7 and 8 leave the COD value and the note unset rather than empty.
        assertFalse(l_shipment.isSetCodValue() || l_shipment.isSetNote());
        // An empty .xlsx file returns false.
        assertFalse(m_view.loadFileRecord(write("empty.xlsx", "")));
        ByteArrayOutputStream l_xlsx = new ByteArrayOutputStream();
        try (XSSFWorkbook l_workbook = new XSSFWorkbook())
        {
            l_workbook.createSheet().createRow(0).createCell(0).setCellValue("R-19");
            l_workbook.write(l_xlsx);
        }
        File l_partial = m_folder.resolve("partial.xlsx").toFile();
        // Only the first half of a valid workbook's bytes is written.
        Files.write(l_partial.toPath(), Arrays.copyOf(l_xlsx.toByteArray(), l_xlsx.size() / 2));
        assertFalse(m_view.loadFileRecord(l_partial));   // still being copied in
    }

    @Test
    void filesNotInTheFormatAreNotProcessed() throws IOException
    {
        // Semicolon text under an .xlsx name is not a workbook, so it is rejected.
        assertFalse(m_view.loadFileRecord(write("order.xlsx", "R-1;A;B;11000;Beograd;;1;;")));
        // .pdf is not among the extensions the view reads.
        assertFalse(m_view.loadFileRecord(write("order.pdf", "R-1;A;B;11000;Beograd;;1;;")));
        // Only five fields.
        assertFalse(m_view.loadFileRecord(write("short.csv", "R-1;A;B;11000;Beograd")));
        // The city field is empty.
        assertFalse(m_view.loadFileRecord(write("nocity.txt", "R-1;A;B;11000;;;1;;")));
        // The weight is not a number.
        assertFalse(m_view.loadFileRecord(write("weight.txt", "R-1;A;B;11000;Beograd;;heavy;;")));
        // Rejected files leave nothing in the record.
        assertFalse(m_view.getRecord().isSetReceiverName());
    }
}
