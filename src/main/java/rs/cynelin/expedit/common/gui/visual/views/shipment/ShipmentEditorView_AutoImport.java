package rs.cynelin.expedit.common.gui.visual.views.shipment;

import e10.Shipment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.gui.types.EExternalDataFormat;
import rs.cynelin.expedit.common.utils.StringUtils;

/**
 * Shows the shipment loaded from an auto-import file until SaveRecordHandler saves it.
 * A CSV or TXT file holds one shipment in its first non-empty line:
 * <code>referenceNr;receiverName;receiverAddress;receiverPostalCode;receiverCity;receiverPhone;weight;codValue;note</code>
 * (decimals with a dot or a comma). An Excel file (XLS, XLSX) holds the same nine columns in the first row of its first sheet.
 */
public class ShipmentEditorView_AutoImport extends AbstractShipmentEditorView
{
    public static final String ID = ShipmentEditorView_AutoImport.class.getSimpleName();

    private static final int FIELDS_COUNT = 9;

    private Text m_reference;
    private Text m_receiver;
    private Text m_place;

    @Override
    public void createPartControl(Composite p_parent)
    {
        Composite l_form = new Composite(p_parent, SWT.NONE);
        l_form.setLayout(new GridLayout(2, false));
        m_reference = addField(l_form, Messages.ShipmentListView_0);
        m_receiver = addField(l_form, Messages.ShipmentListView_1);
        m_place = addField(l_form, Messages.ShipmentListView_2);
        loadDefaultRecord(false);
    }

    private static Text addField(Composite p_parent, String p_label)
    {
        new Label(p_parent, SWT.NONE).setText(p_label);
        Text l_text = new Text(p_parent, SWT.BORDER | SWT.READ_ONLY);
        l_text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return l_text;
    }

    @Override
    protected void showRecord(Shipment p_record)
    {
        m_reference.setText(text(p_record.getReferenceNr()));
        m_receiver.setText(text(p_record.getReceiverName()) + (p_record.isSetReceiverAddress() ? ", " + p_record.getReceiverAddress() : ""));
        m_place.setText((text(p_record.getReceiverPostalCode()) + " " + text(p_record.getReceiverCity())).trim());
    }

    private static String text(String p_value)
    {
        return p_value == null ? "" : p_value;
    }

    /**
     * @return true when the view can take a file
     */
    public boolean isReady()
    {
        return m_reference != null && !m_reference.isDisposed();
    }

    /**
     * Loads the shipment of an auto-import file into the view.
     *
     * @return true when loaded; false for an unreadable file or a line or row not in the format
     */
    public boolean loadFileRecord(File p_file)
    {
        String l_name = p_file.getName().toLowerCase();
        try
        {
            List<String> l_fields;
            if (l_name.endsWith(EExternalDataFormat.XLS.getExtension(true)) || l_name.endsWith(EExternalDataFormat.XLSX.getExtension(true)))
            {
                l_fields = readFirstRow(p_file);
            }
            else if (l_name.endsWith(EExternalDataFormat.CSV.getExtension(true)) || l_name.endsWith(EExternalDataFormat.TXT.getExtension(true)))
            {
                l_fields = StringUtils.splitAsList(readFirstLine(p_file), ";", true, true);
            }
            else
            {
                return false;
            }
            if (l_fields.size() != FIELDS_COUNT)
            {
                return false;
            }
            for (int i = 1; i <= 4; i++)
            {
                if (l_fields.get(i).isEmpty())
                {
                    return false;   // receiver name, address, postal code and city are required
                }
            }
            Shipment l_shipment = createDefaultRecord();
            l_shipment.setReferenceNr(l_fields.get(0));
            l_shipment.setReceiverName(l_fields.get(1));
            l_shipment.setReceiverAddress(l_fields.get(2));
            l_shipment.setReceiverPostalCode(l_fields.get(3));
            l_shipment.setReceiverCity(l_fields.get(4));
            l_shipment.setReceiverPhone(l_fields.get(5));
            l_shipment.setWeight(Double.parseDouble(l_fields.get(6).replace(',', '.')));
            if (!l_fields.get(7).isEmpty())
            {
                l_shipment.setCodValue(Double.parseDouble(l_fields.get(7).replace(',', '.')));
            }
            if (!l_fields.get(8).isEmpty())
            {
                l_shipment.setNote(l_fields.get(8));
            }
            setRecord(l_shipment);
            return true;
        }
        catch (IOException | IllegalArgumentException e)
        {
            return false;   // also an Excel file POI cannot read, and a number not in the format
        }
    }

    /** The first non-empty line of a CSV or TXT file, without a byte order mark. */
    private static String readFirstLine(File p_file) throws IOException
    {
        for (String l_line : Files.readAllLines(p_file.toPath(), StandardCharsets.UTF_8))
        {
            l_line = l_line.replace("\uFEFF", "");
            if (!l_line.isBlank())
            {
                return l_line;
            }
        }
        return "";
    }

    /** The cells of the first row of the first sheet as shown, empty for a missing cell; none without a row. */
    private static List<String> readFirstRow(File p_file) throws IOException
    {
        List<String> l_fields = new ArrayList<String>();
        try (Workbook l_workbook = WorkbookFactory.create(p_file, null, true))
        {
            Sheet l_sheet = l_workbook.getSheetAt(0);
            Row l_row = l_sheet.getRow(l_sheet.getFirstRowNum());
            DataFormatter l_formatter = new DataFormatter();
            for (int i = 0; l_row != null && i < FIELDS_COUNT; i++)
            {
                l_fields.add(l_formatter.formatCellValue(l_row.getCell(i)).trim());
            }
        }
        catch (RuntimeException e)
        {
            throw new IOException(e);   // POI's own exceptions for a damaged or partly copied file
        }
        return l_fields;
    }

    @Override
    public void setFocus()
    {
        m_reference.setFocus();
        updateStatusBar();
    }
}
