/*
 * Gives the Expedit programs their user-visible texts through Eclipse's NLS mechanism. When the
 * class is first used, its static initializer loads the properties bundle named by BUNDLE_NAME. It
 * then copies each entry into the public static String field whose name equals the entry's key.
 * All other classes read the fields directly, as SaveRecordHandler does with SaveRecordHandler_0
 * and EFieldsNewProfile does with its label fields. A field therefore carries its text from the
 * moment the class is initialized, and the class is never instantiated.
 */
package rs.cynelin.expedit.common.gui.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Texts shared by the Expedit programs.
 */
public class Messages extends NLS
{
    /**
     * Base name of the bundle: NLS looks for messages.properties in this package, plus
     * locale-specific variants of it, and picks the best match for the current locale.
     */
    private static final String BUNDLE_NAME = "rs.cynelin.expedit.common.gui.i18n.messages";

    /**
     * Each field name is also a bundle key, so renaming a field without renaming its key (or the
     * reverse) leaves the field without its text. NLS fills only the public static fields; the
     * order of the declarations does not matter.
     */
    public static String ApplicationWorkbenchAdvisor_0;
    public static String ApplicationWorkbenchAdvisor_1;
    public static String ApplicationWorkbenchAdvisor_6;
    public static String ApplicationWorkbenchAdvisor_7;
    public static String ApplicationWorkbenchAdvisor_8;
    public static String ApplicationWorkbenchWindowAdvisor_1;
    public static String ApplicationWorkbenchWindowAdvisor_2;
    public static String ApplicationWorkbenchWindowAdvisor_6;
    public static String ApplicationWorkbenchWindowAdvisor_8;
    public static String CommunicationUtils_4;
    public static String ErrorConnectingToLocalServer;
    public static String Error_GeneralErrorTitle;
    public static String Error_InternalErrorMessage;
    /**
     * Shown as a warning by SaveRecordHandler when a shipment was saved but no default printer
     * exists; the save itself is kept.
     */
    public static String Error_NoPrintersAvailable;
    public static String FetchServerUpdatesJob_2;
    public static String INVALID_PROXY;
    public static String InitFOPJob_0;
    public static String LoginView_0;
    public static String LoginView_10;
    public static String LoginView_11;
    public static String LoginView_12;
    public static String LoginView_13;
    public static String LoginView_14;
    public static String LoginView_15;
    public static String LoginView_17;
    public static String LoginView_18;
    public static String LoginView_1;
    public static String LoginView_2;
    public static String LoginView_3;
    public static String LoginView_6;
    public static String LoginView_8;
    public static String LoginView_9;
    /**
     * The fields from here to the end of the list are matched to keys exactly like the others; the
     * underscore-prefixed and upper-case names below are keys too.
     */
    public static String PROXY_SAVED;
    public static String ProfilesRequestHandler_0;
    public static String ProfilesRequestHandler_10;
    public static String ProfilesRequestHandler_1;
    public static String ProfilesRequestHandler_2;
    public static String ProfilesRequestHandler_3;
    public static String ProfilesRequestHandler_5;
    public static String ProfilesView_0;
    public static String ProfilesView_10;
    public static String ProfilesView_11;
    public static String ProfilesView_12;
    public static String ProfilesView_13;
    public static String ProfilesView_14;
    public static String ProfilesView_15;
    public static String ProfilesView_16;
    public static String ProfilesView_17;
    public static String ProfilesView_18;
    public static String ProfilesView_19;
    public static String ProfilesView_1;
    public static String ProfilesView_20;
    public static String ProfilesView_29;
    public static String ProfilesView_2;
    public static String ProfilesView_30;
    public static String ProfilesView_32;
    public static String ProfilesView_33;
    public static String ProfilesView_34;
    public static String ProfilesView_35;
    public static String ProfilesView_36;
    public static String ProfilesView_39;
    public static String ProfilesView_3;
    public static String ProfilesView_40;
    public static String ProfilesView_41;
    public static String ProfilesView_42;
    public static String ProfilesView_43;
    public static String ProfilesView_44;
    public static String ProfilesView_47;
    public static String ProfilesView_4;
    public static String ProfilesView_55;
    public static String ProfilesView_5;
    public static String ProfilesView_6;
    public static String ProfilesView_8;
    /**
     * SaveRecordHandler both displays this text and uses it as the ExecutionException message when
     * the tracking series yields no number, in which case the shipment is not saved.
     */
    public static String SaveRecordHandler_0;
    public static String SaveRecordHandler_6;
    public static String SaveRecordHandler_7;
    public static String UpdateHandler_11;
    public static String UpdateHandler_12;
    public static String UpdateHandler_14;
    public static String UpdateHandler_16;
    public static String _C_DELETE;
    public static String _C_SAVE;
    public static String _DEMO_WELCOME_CONTENT;
    public static String _DEMO_WELCOME_TITLE;
    public static String _GUI_FORMAT_BANK_ACCOUNT;
    public static String _GUI_FORMAT_VAT;
    public static String _LBL_ADDITIONAL_INFO;
    public static String _LBL_DOCUMENTATION;
    public static String _LBL_INITIALIZING_PLEASE_WAIT;
    public static String _LBL_NEW_NUMBER_RANGE_REQUEST;
    public static String _LBL_PASSWORD;
    public static String _LBL_RESELLER;
    public static String _LBL_USERNAME;
    public static String _LICENSED_TO;
    public static String _MSG_FOLDER_XX_NOT_WRITABLE;
    public static String _MSG_NO_INTERNET_CONTACT_SUPPORT_BY_PHONE;
    public static String _MSG_RESELLER_LOGIN_FAILURE;
    public static String _MSG_WEBSITE_XX_NOT_REACHABLE;
    public static String _MSG_YOU_HAVE_NO_RIGHTS_TO_PERFORM_THIS_ACTION;
    public static String _NOTICE;
    public static String _OPERATION_CANCELLED;
    public static String _SITEURL_EXPEDIT_SUPPORT_COMMON;
    public static String _SITEURL_EXPEDIT_SUPPORT_DOCUMENTATION;
    public static String _VERSION;
    public static String _WARNING;
    public static String AddressBookSharingDialog_0;
    public static String AddressBookSharingDialog_1;
    public static String WhatsNewInThisVersionDialog_0;
    public static String DBHandlerUserProfile_0;
    public static String DBHandlerUserProfile_1;
    public static String DBHandlerUserProfile_2;
    public static String DBHandlerUserProfile_3;
    public static String DBHandlerUserProfile_4;
    /**
     * From here on the names mostly follow the class that reads them, e.g. ShipmentListView_0 to
     * _3 for the shipment list.
     */
    public static String AbstractShipmentEditorView_0;
    public static String ShipmentListView_0;
    public static String ShipmentListView_1;
    public static String ShipmentListView_2;
    public static String ShipmentListView_3;
    /**
     * Chosen by InternetAccessInfoStatusLineContributionItem: _0 when NET_CONNECTIVITY_AVAILABLE
     * is true, _1 when it is false.
     */
    public static String InternetAccessInfoStatusLineContributionItem_0;
    public static String InternetAccessInfoStatusLineContributionItem_1;
    public static String EConnectivityType_0;
    public static String NewVersionQuestionJob_0;
    public static String AddressComposite_0;
    public static String AddressComposite_1;
    public static String AddressComposite_2;
    public static String AddressComposite_3;
    /**
     * Format patterns used with String.format: _0 receives the cut-off time once it has passed,
     * and _1 receives the cut-off time followed by the whole minutes left (e.g. 16:00 and 30).
     */
    public static String CutoffTimeInfoStatusLineContributionItem_0;
    public static String CutoffTimeInfoStatusLineContributionItem_1;
    /**
     * Labels of the new-profile form: _0 to _16 belong to the fields in declaration order, _17 is
     * the fallback used for ACCEPT_BUSINESS_CONTRACT, _18 and _19 are the Slovak labels of PIB and
     * CLID1, and _20 is the Bosnian label of CLID1.
     */
    public static String EFieldsNewProfile_0;
    public static String EFieldsNewProfile_1;
    public static String EFieldsNewProfile_2;
    public static String EFieldsNewProfile_3;
    public static String EFieldsNewProfile_4;
    public static String EFieldsNewProfile_5;
    public static String EFieldsNewProfile_6;
    public static String EFieldsNewProfile_7;
    public static String EFieldsNewProfile_8;
    public static String EFieldsNewProfile_9;
    public static String EFieldsNewProfile_10;
    public static String EFieldsNewProfile_11;
    public static String EFieldsNewProfile_12;
    public static String EFieldsNewProfile_13;
    public static String EFieldsNewProfile_14;
    public static String EFieldsNewProfile_15;
    public static String EFieldsNewProfile_16;
    public static String EFieldsNewProfile_17;
    public static String EFieldsNewProfile_18;
    public static String EFieldsNewProfile_19;
    public static String EFieldsNewProfile_20;
    public static String LogoutHandler_0;
    public static String ProxyStatusComposite_0;
    public static String ProxyStatusComposite_1;

    /**
     * Runs once, when the class is initialized, so every field is populated before any code can
     * read it.
     */
    static
    {
        // Binds the loaded bundle to this class's fields by name; NLS fills a field whose key is
        // missing with a marker text naming the missing message, not with the expected text.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so that the class serves only as a holder of static texts.
     */
    private Messages()
    {
    }
}
