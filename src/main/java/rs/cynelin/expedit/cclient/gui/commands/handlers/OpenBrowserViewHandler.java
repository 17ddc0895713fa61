/*
 * Opens a web page chosen by command parameters: either a URL passed in by the caller or a
 * standard page looked up for the configured customer. The page opens in the system browser or in
 * the application's own browser view. execute first copies the event's parameters into the
 * instance fields through setParams, then picks the URL. Help videos take an extra network round
 * trip to build an access token. Any failure is logged and the command still returns OK.
 */
package rs.cynelin.expedit.cclient.gui.commands.handlers;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.progress.UIJob;

import rs.cynelin.expedit.cclient.gui.perspectives.SimpleBrowserPerspective;
import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.common.gui.SessionDataProvider;
import rs.cynelin.expedit.common.gui.types.EBrowserStandardContent;
import rs.cynelin.expedit.common.gui.utils.WorkbenchUtils;
import rs.cynelin.expedit.common.gui.visual.views.SimpleBrowserView;
import rs.cynelin.expedit.common.network.NetworkUtils;
import rs.cynelin.expedit.common.types.ECodePage;
import rs.cynelin.expedit.datamodel.AppConfiguration;
import rs.cynelin.expedit.datamodel.types.ECustomer;

/**
 * Handler for opening a standard content in browser view.
 * 
 */
public class OpenBrowserViewHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Handler ID.
	 */
	public static final String ID = OpenBrowserViewHandler.class.getSimpleName();

	
	/**
	 * Parameter name for the standard content id.
	 */
	public static final String PARAM_STANDARD_CONTENT_ID = "standardContentID"; //$NON-NLS-1$

	
	/**
	 * Parameter name for the custom content.
	 */
	public static final String PARAM_CUSTOM_CONTENT = "customContent"; //$NON-NLS-1$
	
	/**
	 * Parameter name for the external browser flag.
	 */
	public static final String PARAM_EXTERNAL_BROWSER = "externalBrowser"; //$NON-NLS-1$
	
	/**
	 * Timeout of the help video's time request (it is asked in the UI thread).
	 */
	private static final int TIME_REQUEST_TIMEOUT_MS = 3000;
	
	
	/**
	 * Urls for changelogs per customer.
	 */
	private static final Map<ECustomer, String> CHANGELOG_URLS_MAP = new HashMap<>();
	static {
		// Each map holds an entry for one customer only. Its protocol prefix is read once from
		// NetworkUtils when the class loads.
		String httpProtocol = NetworkUtils.getHttpProtocol();
		CHANGELOG_URLS_MAP.put(ECustomer.CITY_EXPRESS_SERBIA, httpProtocol+"://changelog.example/changelog"); //$NON-NLS-1$
	}

	
	/**
	 * Urls for FAQ pages per customer.
	 */
	private static final Map<ECustomer, String> FAQ_URLS_MAP = new HashMap<>();
	static {
		String httpProtocol = NetworkUtils.getHttpProtocol();
		FAQ_URLS_MAP.put(ECustomer.EXPRESS_ONE_BOSNIA, httpProtocol+"://faq.example/_appinternal_faq.php"); //$NON-NLS-1$
	}
	
	
	/**
	 * Urls for help videos per customer.
	 */
	private static final Map<ECustomer, String> VIDEO_URLS_MAP = new HashMap<>();
	static {
		String httpProtocol = NetworkUtils.getHttpProtocol();
		VIDEO_URLS_MAP.put(ECustomer.EXPRESS_ONE_BOSNIA, httpProtocol+"://media.example/manuals/ba/video/?t=m"); //$NON-NLS-1$
	}
	
	
	/**
	 * What standard content to open.
	 * Default value: Undefined.
	 */
	private EBrowserStandardContent m_browserStandardContent = EBrowserStandardContent._UNDEFINED;
	
	
	/**
	 * Optional custom content to override the standard content.
	 * Default value: null.
	 */
	private String m_customContent = null;
	
	
	/**
	 * Flag for the external browser.
	 * Default value: null.
	 */
	private Boolean m_externalBrowser = null;
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// This must run first. All three fields are overwritten from this event on every call, so
		// values from an earlier command never carry over.
		setParams(event);

		try {
			
			if (m_browserStandardContent != EBrowserStandardContent._UNDEFINED || m_customContent != null) {
				
				String url = null;
				
				// A custom URL wins over the standard content when both are given.
				if (m_customContent != null) {
					url = m_customContent;
				}
				else {
					ECustomer customer = AppConfiguration.getInstance().getCustomer();

					// A lookup returns null for any customer without an entry. The null check
					// below then opens nothing, with no message.
					switch (m_browserStandardContent) {
					
					case CHANGELOG:
						url = CHANGELOG_URLS_MAP.get(customer);
						break;
						
					case FAQ:
						url = FAQ_URLS_MAP.get(customer);
						break;
						
					case HELP_VIDEO:
						url = VIDEO_URLS_MAP.get(customer);
						break;
						
					default:
					}
					
				}
				
				if (url != null) {
					
					// Help videos ignore the external browser flag and always open in the system
					// browser.
					if (m_browserStandardContent == EBrowserStandardContent.HELP_VIDEO) {

						String ts = null;
						
						String httpProtocol = NetworkUtils.getHttpProtocol();
						
						URLConnection connection = new URL(httpProtocol+"://media.example/manuals/ba/video/ts.php").openConnection(); //$NON-NLS-1$
						// These cap how long this request can block the calling thread: 3000 ms
						// for connecting and 3000 ms for reading.
						connection.setConnectTimeout(TIME_REQUEST_TIMEOUT_MS);
						connection.setReadTimeout(TIME_REQUEST_TIMEOUT_MS);
						InputStream in = connection.getInputStream();
						try {
							ts = IOUtils.toString(in, ECodePage.UTF8.getCharset());
						} finally {
							IOUtils.closeQuietly(in);
						}
								
						if (ts != null) {

							// The token is a 1, then the user's server UID, then the timestamp
							// padded with zeros to 12 digits. For example, UID ABC and body 42
							// give 1ABC000000000042. A body that is not a plain integer, including
							// one with surrounding whitespace, makes parseInt throw, and the catch
							// below logs it.
							String auth = String.format("%d%s%012d", 1, SessionDataProvider.getInstance().getDataProvider().getUserProfile().getUniqueServerUID(), Integer.parseInt(ts)); //$NON-NLS-1$
							
							// This appends three things: the token length as three digits, the
							// token, and the token without its first six characters. For the token
							// above, that adds 016, then 1ABC000000000042, then 0000000042.
							url = String.format("%s%03d%s%s", url, auth.length(), auth, auth.substring(6)); //$NON-NLS-1$						
							
							Program.launch(url);
						}
					}
					else {
					
						// setParams sets this flag to true when the parameter is absent, so
						// unboxing it here never meets null.
						if (m_externalBrowser) {
							Program.launch(url);
						}
						else {
							// This switches to the browser perspective and shows its view before
							// any page is loaded into it.
							final SimpleBrowserView view = (SimpleBrowserView) WorkbenchUtils.showView(SimpleBrowserPerspective.ID, SimpleBrowserView.ID, true);
							
							final String finalURL = url;
							// Loading is deferred to a UI job that runs after the view is shown.
							// finalURL exists because the anonymous class needs an effectively
							// final copy.
							Job job = new UIJob("") { //$NON-NLS-1$
								@Override
								public IStatus runInUIThread(IProgressMonitor monitor) {
									view.openURL(finalURL);
									return Status.OK_STATUS;
								}
							};
		
							job.setUser(false);
							job.setPriority(Job.DECORATE);
							job.schedule();
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Network, parsing and workbench failures all end here. They are logged, and execute
			// still reports OK.
			AppUtils.getLogger().logException(e);
		}

		return Status.OK_STATUS;
	}

	
	/**
	 * Extracts parameters from the event.
	 * 
	 * @param event
	 * 		Execution event.
	 */
	private void setParams(ExecutionEvent event) {
		
		String standardContentID = event.getParameter(PARAM_STANDARD_CONTENT_ID);
		// A missing id resets the content to undefined. A present one is resolved through
		// getValueOfSafely.
		if (standardContentID != null) {
			m_browserStandardContent = EBrowserStandardContent.getValueOfSafely(standardContentID);
		}
		else {
			m_browserStandardContent = EBrowserStandardContent._UNDEFINED;
		}
		
		m_customContent = event.getParameter(PARAM_CUSTOM_CONTENT);
		
		String externalBrowser = event.getParameter(PARAM_EXTERNAL_BROWSER);
		if (externalBrowser != null) {
			m_externalBrowser = Boolean.parseBoolean(externalBrowser);
		}
		else {
			// An absent parameter means the external browser is used.
			m_externalBrowser = Boolean.TRUE;
		}
	}
}
