/*
 * Holds the GUI's localized strings as public static fields, which the static initializer fills
 * through Eclipse NLS by matching each field name to a key in the messages properties bundle.
 */
package rs.cynelin.expedit.cclient.gui.i18n;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
  /**
   * Base name of that properties bundle, so renaming the file or its package means changing this
   * string.
   */
  private static final String BUNDLE_NAME = "rs.cynelin.expedit.cclient.gui.i18n.messages";
  
  
  //-----------------------------------------------------
  //
  //         About box
  //
  //-----------------------------------------------------
  public static String AboutBox_0;
  public static String AboutBox_1;
  public static String AboutBox_7;
  public static String AboutBox_8;
  public static String AboutBox_10;
  public static String AboutBox_2;
  public static String AboutBox_4;
  public static String AboutBox_11;
  
  public static String _MSG_RESTART_WARNING;

  public static String AboutBox_Devel;
  public static String CheckServerUpdatesHandler_1;
  public static String CheckServerUpdatesHandler_0;
  
  
  public static String DetectingPrinters;
  public static String AllJobsStarter_0;
  
  public static String SoapRangeRequestHandler_MAX_REACHED_MSG;
  
  
  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }

  /**
   * Blocks instantiation from outside, since callers read the static fields directly.
   */
  private Messages() {
  }
}
