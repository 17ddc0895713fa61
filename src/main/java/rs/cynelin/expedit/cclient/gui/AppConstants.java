package rs.cynelin.expedit.cclient.gui;

import rs.cynelin.expedit.cclient.gui.perspectives.LoginPerspective;
import rs.cynelin.expedit.common.gui.visual.perspectives.ShipmentsPreviewPerspective;

/**
 * A set of constants for the application.
 * 
 */
public class AppConstants {

	/**
	 * The initial perspective id for for an application.
	 */
	public static String INITIAL_SYSTEM_PERSPECTIVE_ID = LoginPerspective.ID;

	
	/**
	 * The initial user perspective id for for an application.
	 */
	public static String INITIAL_USER_PERSPECTIVE_ID = ShipmentsPreviewPerspective.ID;
	
	
	/**
	 * Default private constructor.
	 */
	private AppConstants() {
		super();
	}

}
