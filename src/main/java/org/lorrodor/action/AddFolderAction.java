package org.lorrodor.action;

import java.io.File;

import org.lorrodor.File2;
import org.lorrodor.Main;
import org.lorrodor.preference.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * Open the directory dialog so the user may select a directory. The
 * directory's contents will then be added to the archive.
 * 
 */
public class AddFolderAction extends Action {

	// Constructor.
	public AddFolderAction() {
		super("&Add Folder...@Ctrl+Shift+A");
		setToolTipText("Add a folder to the archive.");
	}

	/**
	 * Runs this action.
	 */	
	@Override
	public void run() {
		String[] filenames;
		String[] labels;
		Preferences preferences = Main.getApplication().getPreferences();
		boolean AddSaveFullPath = preferences.getBoolean("Add.SaveFullPath");
		boolean AddSaveRelativePath = preferences.getBoolean("Add.SaveRelativePath");

		DirectoryDialog directoryDialog = new DirectoryDialog(Main
				.getApplication().getShell(), SWT.OPEN | SWT.MULTI);
		directoryDialog.setText("Add Folder...");
		directoryDialog.setMessage("Please select a folder.");

		String directory = directoryDialog.open();

		// If directory is null, they hit cancel, and so return.
		if (directory == null) {
			Main.getApplication().setActionStatus(false);
			return;
		}

		File2 folder = new File2(directory);

		// The label loop below assumes every returned path begins with the chosen directory
		// followed by a separator.
		filenames = folder.listRecursive();

		labels = new String[filenames.length];
		// Full path drops up to the first separator, e.g. /home/u/a.txt gives home/u/a.txt.
		// Relative drops the folder and its separator, e.g. /home/u and /home/u/d/a.txt give
		// d/a.txt.
		for (int i = 0, n = filenames.length; i < n; i++) {
			if (AddSaveFullPath) {
				if (filenames[i].indexOf(File.separator) != -1) {
					labels[i] = filenames[i].substring(filenames[i]
							.indexOf(File.separator) + 1);
				}
			} else if (AddSaveRelativePath || !AddSaveFullPath) {
				labels[i] = (filenames[i].substring(directory.length() + 1));
			}
		}

		Main.getApplication().setActionStatus(true);
		Main.getApplication().addFiles(filenames, labels);
	}
}
