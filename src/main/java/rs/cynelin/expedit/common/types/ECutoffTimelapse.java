package rs.cynelin.expedit.common.types;


// enum
public enum ECutoffTimelapse {
    ELAPSED, LEFT_30_MINS, LEFT_60_MINS, LEFT_120_MINS;
}
