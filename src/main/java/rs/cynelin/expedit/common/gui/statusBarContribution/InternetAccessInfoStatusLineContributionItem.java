package rs.cynelin.expedit.common.gui.statusBarContribution;


// class (status-line contribution item)
public class InternetAccessInfoStatusLineContributionItem {
    public static boolean NET_CONNECTIVITY_AVAILABLE;
}
