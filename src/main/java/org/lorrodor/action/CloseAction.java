/*
 * Menu action that sets a successful action status and then asks the application to close the
 * current archive; the part after @ in the text is its JFace accelerator.
 */
package org.lorrodor.action;

import org.lorrodor.Main;
import org.eclipse.jface.action.Action;

/**
 * Closes the current archive.
 * 
 */
public class CloseAction extends Action {

	// Constructor.
	public CloseAction() {
		super("&Close@Ctrl+W");
		setToolTipText("Close an archive.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		Main.getApplication().setActionStatus(true);
		Main.getApplication().closeArchive();
	}
}
