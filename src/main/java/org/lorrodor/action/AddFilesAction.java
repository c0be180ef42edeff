/*
 * Asks the user for one or more files in a multi-select open dialog. It builds a full path for
 * each picked name from the dialog's folder, and a label chosen by the Add.SaveFullPath and
 * Add.SaveRelativePath preferences. Both arrays go to the application's addFiles, with the same
 * index for each file. On cancel it sets a failed action status and adds nothing.
 */
package org.lorrodor.action;

import java.io.File;

import org.lorrodor.Main;
import org.lorrodor.preference.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Allows the user to add files to an archive.
 * 
 */
public class AddFilesAction extends Action {

	// Constructor.
	public AddFilesAction() {
		super("&Add Files...@Shift+A");
		setToolTipText("Add files to the archive.");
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

		FileDialog fileDialog = new FileDialog(Main.getApplication()
				.getShell(), SWT.OPEN | SWT.MULTI);
		fileDialog.setText("Add Files...");
		String filename = fileDialog.open();

		// getFileNames gives bare names relative to getFilterPath, so the loop below has to join
		// each one to the directory itself.
		String[] pathnames = fileDialog.getFileNames();
		filenames = new String[pathnames.length];
		labels = new String[pathnames.length];

		String directory = fileDialog.getFilterPath();

		for (int i = 0, n = filenames.length; i < n; i++) {
			if (AddSaveFullPath) {
				if (directory.indexOf(File.separator) != -1) {
					// With full-path saving the label drops the directory up to its first
					// separator, e.g. C:\data and a.txt give the label data\a.txt and the path
					// C:\data\a.txt.
					labels[i] = directory.substring(directory
							.indexOf(File.separator) + 1)
							+ File.separator + pathnames[i];
				}
			} else if (AddSaveRelativePath || !AddSaveFullPath) {
				labels[i] = pathnames[i];
			}

			filenames[i] = directory + File.separator + pathnames[i];
		}

		// If filename is null, they hit cancel, and so return.
		if (filename == null) {
			Main.getApplication().setActionStatus(false);
			return;
		}

		Main.getApplication().setActionStatus(true);
		Main.getApplication().addFiles(filenames, labels);
	}
}
