package rs.cynelin.expedit.cclient.gui.commands.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.program.Program;

import rs.cynelin.expedit.common.AppUtils;

/**
 * Handler for opening an external URL; URLs with post content are not opened.
 * 
 */
public class OpenExternalURLPostHandler extends AbstractHandler implements IHandler {
	
	/**
	 * Handler ID.
	 */
	public static final String ID = OpenExternalURLPostHandler.class.getSimpleName();
	
	
	/**
	 * Parameter name for the URL.
	 */
	public static final String PARAM_URL = "url"; //$NON-NLS-1$

	
	/**
	 * Parameter name for the post content.
	 */
	public static final String PARAM_POST_CONTENT = "postContent"; //$NON-NLS-1$
	
	
	/**
	 * URL to open.
	 * Default value: null.
	 */
	private String m_url = null;
	
	
	/**
	 * Optional post content string.
	 * Default value: null.
	 */
	private String m_postContent = null;
	
	
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		setParams(event);

		try {
			
			if (m_url != null) {
				
				if (m_postContent == null) {
					Program.launch(m_url);
				}
			}
		}
		catch (Exception e) {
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
		m_url = event.getParameter(PARAM_URL);
		m_postContent = event.getParameter(PARAM_POST_CONTENT);
	}
}
