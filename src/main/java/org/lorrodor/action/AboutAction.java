package org.lorrodor.action;

import org.lorrodor.Main;
import org.lorrodor.dialog.AboutDialog;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the about dialog.
 * 
 */
public class AboutAction extends Action {

	// Constructor.
	public AboutAction() {
		// The text after "@" is the accelerator, here Shift+/, and the "&" marks the mnemonic
		// letter.
		super("&About...@Shift+/");
		setToolTipText("About Lorrodor.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		Main main = Main.getApplication();
		AboutDialog aboutDialog = new AboutDialog(main.getShell());
		aboutDialog.setText("About " + Main.getApplicationName() + "...");
		aboutDialog.setImage(new Image(Display.getCurrent(), Main.class
				.getResourceAsStream("/org/lorrodor/ui/icons/48LorroDor.png")));
		aboutDialog.setMessage(Main.getApplicationName() + " "
				+ Main.getApplicationVersion() + "\n"
				+ "Copyright \u00A9 2005 Jordan Sample\n"
				+ "All Rights Reserved.");

		// Show the dialog box.
		aboutDialog.open();
		main.setActionStatus(true);
	}
}
