package org.lorrodor.action;

import org.lorrodor.Main;
import org.eclipse.jface.action.Action;

/**
 * Closes the main application window.
 * 
 */
public class ExitAction extends Action {

	// Constructor.
	public ExitAction() {
		// The text after "@" makes Alt+F4 this action's accelerator.
		super("E&xit@Alt+F4");
		setToolTipText("Exit the application.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		Main.getApplication().setActionStatus(true);
		Main.getApplication().close();
	}
}
