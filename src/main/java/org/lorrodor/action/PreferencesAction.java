/*
 * Opens a preference dialog with two root pages, General and Drag and Drop, both backed by the
 * application's preference store. After the dialog closes it saves that store, and if saving
 * throws it reports an error and a failed action status.
 */
package org.lorrodor.action;

import java.io.IOException;

import org.lorrodor.Main;
import org.lorrodor.preference.DNDPreferencePage;
import org.lorrodor.preference.GeneralPreferencePage;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Allows the user to adjust preferences.
 * 
 */
public class PreferencesAction extends Action {

	// Constructor.
	public PreferencesAction() {
		super("&Preferences...@Ctrl+P");
		setToolTipText("Adjust application preferences.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		PreferenceManager preferenceManager = new PreferenceManager();

			PreferenceNode generalNode = new PreferenceNode("General",
						new GeneralPreferencePage());
		PreferenceNode dndNode = new PreferenceNode(
					"Drag and Drop", new DNDPreferencePage());
			preferenceManager.addToRoot(generalNode);
			preferenceManager.addToRoot(dndNode);

			PreferenceDialog preferenceDialog = new PreferenceDialog(null,
				preferenceManager);
			preferenceDialog.setMinimumPageSize(300, 250);
			preferenceDialog.setPreferenceStore(Main.getApplication()
					.getPreferences());

			// Windows gets the 16-pixel icon and every other platform the 32-pixel one.
			// setDefaultImage is static, so the image becomes the default for JFace windows
			// created later, not just this dialog.
			if (SWT.getPlatform().equals("win32")) {
				PreferenceDialog.setDefaultImage(new Image(Display
						.getCurrent(), Main.class
						.getResourceAsStream("/org/lorrodor/ui/icons/16LorroDor.png")));
			} else {
				PreferenceDialog.setDefaultImage(new Image(Display
						.getCurrent(), Main.class
						.getResourceAsStream("/org/lorrodor/ui/icons/32LorroDor.png")));
			}
			// open blocks until the dialog closes, and the save below runs whichever button closed
			// it.
			preferenceDialog.open();

			// Save preferences
			try {
				Main
						.getApplication().getPreferences().save();
			} catch (IOException e) {
				Main.getApplication().setActionStatus(false);
				Main.getApplication().showError(
						"An error occurred while trying to save preferences.", e);
				return;
		}

		Main.getApplication().setActionStatus(true);
	}
}
