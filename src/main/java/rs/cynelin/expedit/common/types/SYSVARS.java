package rs.cynelin.expedit.common.types;

/**
 * Keys of the system variables the program keeps in its database.
 */
public enum SYSVARS
{
    HAS_NET_CONNECTION,
    PROXY_HOST,
    PROXY_PORT,
    PROXY_USERNAME,
    PROXY_PASSWORD,
    SHOW_INTRO_NEWS,
    SYS_POSTALCODES_VERSION,
    SYS_POSTALCODES_LASTFETCH_TIMESTAMP,
    SYS_DELIVERYDAYS_VERSION,
    SYS_DELIVERYDAYS_LASTFETCH_TIMESTAMP,
    TRK_NUMBERS_COUNTING_SYSTEM_2_0;
}
