/*
 * Checks how getCutoffStatus places the current time against a 16:00 cutoff, and which message it
 * gives.
 */
package rs.cynelin.expedit.common.gui.statusBarContribution;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalTime;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.types.ECutoffTimelapse;

class CutoffTimeInfoStatusLineContributionItemTest
{
    private static final LocalTime CUTOFF = LocalTime.of(16, 0);

    @Test
    void boundariesAndMinutesLeft()
    {
        // More than 60 minutes left falls in the 120-minute bucket. At 15:00:00 exactly 60 are
        // left, so each bucket starts at its own boundary.
        assertEquals(ECutoffTimelapse.LEFT_120_MINS, status("14:59:59").getKey());
        assertEquals(ECutoffTimelapse.LEFT_60_MINS, status("15:00:00").getKey());
        assertEquals(ECutoffTimelapse.LEFT_60_MINS, status("15:29:59").getKey());
        assertEquals(ECutoffTimelapse.LEFT_30_MINS, status("15:30:00").getKey());
        assertEquals(ECutoffTimelapse.LEFT_30_MINS, status("15:59:59").getKey());
        // At the cutoff itself, the status is already ELAPSED.
        assertEquals(ECutoffTimelapse.ELAPSED, status("16:00:00").getKey());
        // At 15:35 there are 25 minutes left, formatted together with the cutoff time.
        assertEquals(String.format(Messages.CutoffTimeInfoStatusLineContributionItem_1, "16:00", 25), status("15:35:00").getValue());
        // After the cutoff, the message carries only the time.
        assertEquals(String.format(Messages.CutoffTimeInfoStatusLineContributionItem_0, "16:00"), status("17:10:00").getValue());
    }

    private static Pair<ECutoffTimelapse, String> status(String p_now)
    {
        return CutoffTimeInfoStatusLineContributionItem.getCutoffStatus(LocalTime.parse(p_now), CUTOFF);
    }
}
