/*
 * Checks that an entry built by CommunicationDataManager.prepareRequest and parsed back by the
 * CommunicationDataManager constructor yields the same action code and record field values. It
 * also checks that an entry whose record part cannot be read yields NO_ACTION and no record,
 * rather than an exception.
 */
package rs.cynelin.expedit.exchange.communicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import e10.UserProfile;
import rs.cynelin.expedit.common.types.ECommunicationActionCode;

/**
 * The wire format: an entry reads back as the action code and record it was made of.
 */
public class CommunicationDataManagerTest
{
    @Test
    void entryRoundTrip()
    {
        final UserProfile profile = UserProfile.Factory.newInstance();
        // The name holds a colon, quotes, an ampersand, angle brackets, a newline and a non-ASCII
        // letter. These are characters that XML must escape, and the colon also separates the
        // parts of the entry form used in the next test.
        profile.setName("Firma: \"A\" & <B>\n\u0161");
        profile.setServiceCenter(11);

        final CommunicationDataManager read = new CommunicationDataManager(CommunicationDataManager.prepareRequest(ECommunicationActionCode.PROFILE, profile));

        assertEquals(ECommunicationActionCode.PROFILE, read.getActionCode());
        assertEquals(profile.getName(), ((UserProfile) read.getRecord()).getName());
        assertEquals(11, ((UserProfile) read.getRecord()).getServiceCenter());
    }

    @Test
    void unreadableEntryIsNoAction()
    {
        // Three colon-separated parts with a record type name that the test expects not to be
        // recognised.
        final CommunicationDataManager read = new CommunicationDataManager("PROFILE:Unknown:AAAA");

        assertEquals(ECommunicationActionCode.NO_ACTION, read.getActionCode());
        assertNull(read.getRecord());
    }
}
