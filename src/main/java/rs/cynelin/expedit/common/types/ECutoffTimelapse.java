package rs.cynelin.expedit.common.types;

/**
 * Time left until the day's pickup cut-off.
 */
public enum ECutoffTimelapse
{
    /** the cut-off has passed */
    ELAPSED,
    /** 30 minutes or less */
    LEFT_30_MINS,
    /** 31 to 60 minutes */
    LEFT_60_MINS,
    /** more than an hour */
    LEFT_120_MINS;
}
