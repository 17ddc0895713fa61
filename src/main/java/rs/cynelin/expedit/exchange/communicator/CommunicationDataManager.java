package rs.cynelin.expedit.exchange.communicator;

import e10.AbstractRecordType;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;

// class
public class CommunicationDataManager {
    public static String prepareRequest(ECommunicationActionCode code, AbstractRecordType record) { return null; }
    public CommunicationDataManager(String encodedEntry) {  }
    public ECommunicationActionCode getActionCode() { return null; }
    public AbstractRecordType getRecord() { return null; }
}
