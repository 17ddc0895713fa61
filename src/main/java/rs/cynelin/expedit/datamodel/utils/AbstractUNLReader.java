/*
 * Subclasses pass the stream and their field count; the constructor reads the whole stream into
 * trimmed records, so getRecords is ready as soon as construction ends and a short line fails the
 * whole read.
 */
package rs.cynelin.expedit.datamodel.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an Informix unload (UNL) file eagerly: one record a line, fields separated and ended by '|', UTF-8.
 */
public abstract class AbstractUNLReader
{
    private final List<String[]> m_records = new ArrayList<String[]>();

    protected AbstractUNLReader(InputStream p_inputStream, int p_fieldCount) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(p_inputStream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null)
        {
            // Drops a leading byte order mark so it does not stick to the first field of the first
            // line.
            if (line.startsWith("\uFEFF"))
            {
                line = line.substring(1);
            }
            if (line.trim().length() == 0)
            {
                continue;
            }
            // The limit -1 keeps trailing empty strings: "1000|Beograd|" splits into three parts,
            // the last one empty after the closing '|'; copyOf then keeps the first two when the
            // count is 2.
            String[] fields = line.split("\\|", -1);
            if (fields.length < p_fieldCount)
            {
                throw new IOException("UNL: " + p_fieldCount + " fields expected: " + line);
            }
            String[] record = Arrays.copyOf(fields, p_fieldCount);
            for (int i = 0; i < record.length; i++)
            {
                record[i] = record[i].trim();
            }
            m_records.add(record);
        }
    }

    /** The records in file order, each with the reader's number of fields. */
    public List<String[]> getRecords()
    {
        return m_records;
    }
}
