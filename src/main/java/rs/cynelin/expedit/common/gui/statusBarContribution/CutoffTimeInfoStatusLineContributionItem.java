package rs.cynelin.expedit.common.gui.statusBarContribution;

import e10.UserProfile;
import rs.cynelin.expedit.common.types.ECutoffTimelapse;

// class (status-line contribution item)
public class CutoffTimeInfoStatusLineContributionItem {
    public static org.apache.commons.lang3.tuple.Pair<ECutoffTimelapse, String> GET_CUTOFF_STATUS(UserProfile profile) { return null; }
}
