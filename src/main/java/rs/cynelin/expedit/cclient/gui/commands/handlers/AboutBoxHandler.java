/*
 * Answers a command by opening the application's about box through AboutBox.
 */
package rs.cynelin.expedit.cclient.gui.commands.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

import rs.cynelin.expedit.cclient.gui.product.AboutBox;

/**
 * 
 * Handles About Box command.
 * 
 */
public class AboutBoxHandler extends AbstractHandler implements IHandler {

	/**
	 * Command id associated to this handler.
	 */
	public static final String ID = AboutBoxHandler.class.getSimpleName();

	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		AboutBox.openAboutBox();
		// Boolean.TRUE goes back to the command framework as the result. The event's parameters
		// are never read.
		return Boolean.TRUE;
	}
}
