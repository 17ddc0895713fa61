package rs.cynelin.expedit.exchange.communicator;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SchemaTypeSystem;

import e10.AbstractRecordType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;

/**
 * The wire format of the courier's server: one entry is
 * <code>ACTION_CODE:RecordType:base64 of the record's XML</code>; a request is one entry, an answer is a
 * ServerMessage whose Message elements are entries.
 */
public class CommunicationDataManager
{
    private static final SchemaTypeSystem TYPES = AbstractRecordType.type.getTypeSystem();

    private ECommunicationActionCode m_actionCode = ECommunicationActionCode.NO_ACTION;
    private AbstractRecordType m_record = null;

    /**
     * @return the entry of the record under that action code
     */
    public static String prepareRequest(ECommunicationActionCode p_code, AbstractRecordType p_record)
    {
        return prepareEntry(p_code.name(), p_record.schemaType().getName().getLocalPart(), p_record.xmlText());
    }

    /**
     * @return the entry of a record's XML text of that record type under that action code
     */
    public static String prepareEntry(String p_actionCode, String p_recordType, String p_xml)
    {
        return p_actionCode + ':' + p_recordType + ':' + Base64.getEncoder().encodeToString(p_xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads one entry; an unreadable entry gives NO_ACTION and no record.
     */
    public CommunicationDataManager(String p_encodedEntry)
    {
        final String[] parts = p_encodedEntry.trim().split(":", 3);
        if (parts.length != 3)
        {
            return;
        }
        final SchemaType type = TYPES.findType(new QName(AbstractRecordType.type.getName().getNamespaceURI(), parts[1]));
        if (type == null || !AbstractRecordType.type.isAssignableFrom(type))
        {
            return;
        }
        try
        {
            final String xml = new String(Base64.getDecoder().decode(parts[2]), StandardCharsets.UTF_8);
            m_record = (AbstractRecordType) TYPES.parse(xml, type, null);
            m_actionCode = ECommunicationActionCode.getValueOfSafely(parts[0]);
        }
        catch (Exception e)
        {
            m_record = null;
        }
    }

    public ECommunicationActionCode getActionCode()
    {
        return m_actionCode;
    }

    public AbstractRecordType getRecord()
    {
        return m_record;
    }
}
