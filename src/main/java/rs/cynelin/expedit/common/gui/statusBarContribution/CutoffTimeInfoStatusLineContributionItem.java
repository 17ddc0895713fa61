package rs.cynelin.expedit.common.gui.statusBarContribution;

import java.time.Duration;
import java.time.LocalTime;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import e10.UserProfile;
import rs.cynelin.expedit.common.gui.i18n.Messages;
import rs.cynelin.expedit.common.types.ECutoffTimelapse;
import rs.cynelin.expedit.datamodel.AppConfiguration;

/**
 * The time left until the day's pickup cut-off (setting <code>client.cutoffTime</code>, HH:mm, default
 * 16:00), shown for the profiles on the login screen.
 */
public class CutoffTimeInfoStatusLineContributionItem
{
    private static final String CUTOFF_TIME_KEY = "client.cutoffTime";
    private static final String DEFAULT_CUTOFF_TIME = "16:00";

    /**
     * How close the cut-off is now, and the text telling it.
     */
    public static Pair<ECutoffTimelapse, String> GET_CUTOFF_STATUS(UserProfile p_profile)
    {
        final LocalTime cutoff = LocalTime.parse(AppConfiguration.getInstance().getProperty(CUTOFF_TIME_KEY, DEFAULT_CUTOFF_TIME));
        return getCutoffStatus(LocalTime.now(), cutoff);
    }

    /**
     * Minutes left are counted up to whole minutes: at 15:30:00 there are 30 minutes left to 16:00.
     */
    static Pair<ECutoffTimelapse, String> getCutoffStatus(LocalTime p_now, LocalTime p_cutoff)
    {
        final long secondsLeft = Duration.between(p_now, p_cutoff).getSeconds();
        if (secondsLeft <= 0)
        {
            return new ImmutablePair<ECutoffTimelapse, String>(ECutoffTimelapse.ELAPSED,
                    String.format(Messages.CutoffTimeInfoStatusLineContributionItem_0, p_cutoff));
        }
        final long minutesLeft = (secondsLeft + 59) / 60;
        final ECutoffTimelapse timelapse;
        if (minutesLeft <= 30)
        {
            timelapse = ECutoffTimelapse.LEFT_30_MINS;
        }
        else if (minutesLeft <= 60)
        {
            timelapse = ECutoffTimelapse.LEFT_60_MINS;
        }
        else
        {
            timelapse = ECutoffTimelapse.LEFT_120_MINS;
        }
        return new ImmutablePair<ECutoffTimelapse, String>(timelapse,
                String.format(Messages.CutoffTimeInfoStatusLineContributionItem_1, p_cutoff, minutesLeft));
    }
}
