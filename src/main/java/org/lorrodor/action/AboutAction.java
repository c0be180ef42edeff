package org.lorrodor.action;

import org.lorrodor.Main;
import org.lorrodor.dialog.AboutDialog;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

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
		// The descriptor closes the resource stream; the image is released after the dialog.
		Image image = ImageDescriptor.createFromFile(Main.class,
				"/org/lorrodor/ui/icons/48LorroDor.png").createImage();
		aboutDialog.setImage(image);
		aboutDialog.setMessage(Main.getApplicationName() + " "
				+ Main.getApplicationVersion() + "\n"
				+ "Copyright \u00A9 2005 Jordan Sample\n"
				+ "All Rights Reserved.");

		// Show the dialog box.
		aboutDialog.open();
		image.dispose();
		main.setActionStatus(true);
	}
}
