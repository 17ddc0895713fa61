package rs.cynelin.expedit.images;

/**
 * Images of the program; each one is the file <code>icons/&lt;lower-case constant name&gt;.png</code>.
 */
public enum EExpeditImage
{
    LOGO_EXPEDIT_CLIENT,
    LOGO_ERROR,
    LOGO_LICENSEE,
    /** 6x6 px when the installation has no licensee logo for the splash screen */
    LOGO_LICENSEE_SPLASH,
    LOGO_EXPEDIT_CLIENT_ABOUT,
    LOGO_CYNELIN_ABOUT,
    ICON_LOGIN_16,
    ICON_CHECKED_16,
    ICON_ERROR_16,
    ICON_SEND_PROFILE_REQUEST_32,
    ICON_REFRESH_32,
    ICON_IMPORT_32;
}
