/*
 * Extracts the table's selected entries into a folder the user picks. It fills two parallel
 * arrays, names to extract and labels, and passes them with the folder to the application's
 * extractFile. Any exception from that call is shown in an error dialog. The Extract.UsePath
 * preference decides whether each entry is named by its path or only by its name.
 */
package org.lorrodor.action;

import java.util.Iterator;

import org.lorrodor.Main;
import org.lorrodor.archive.IArchiveEntry;
import org.lorrodor.preference.Preferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * Allows a user to extract from an archive.
 * 
 */
public class ExtractAction extends Action {

	// Constructor.
	public ExtractAction() {
		super("E&xtract...@Shift+X");
		setToolTipText("Extract from the archive.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		Preferences preferences = Main.getApplication().getPreferences();
		boolean ExtractUsePath = preferences.getBoolean("Extract.UsePath");		

		DirectoryDialog directoryDialog = new DirectoryDialog(Main
				.getApplication().getShell(), SWT.SAVE);
		directoryDialog.setText("Extract...");
		directoryDialog.setMessage("Please select a folder.");

		IStructuredSelection selections = (IStructuredSelection) Main
				.getApplication().getViewer().getSelection();

		// The selection is checked before the folder dialog opens, so the user is never asked for
		// a folder that would go unused; this return leaves the action status unchanged.
		if (selections.size() == 0) {
			Main.getApplication().showInformation("Information",
					"You must make a selection first.");
			return;
		}

		String[] filenames = new String[selections.size()];
		String[] labels = new String[selections.size()];

		String directory = directoryDialog.open();

		// If directory is null, they hit cancel, and so return.
		if (directory == null) {
			Main.getApplication().setActionStatus(false);
			return;
		}

		int i = 0;

		Iterator it = selections.iterator();
		while (it.hasNext()) {
			IArchiveEntry entry = (IArchiveEntry) it.next();
			// Labels always hold the entry's path. With the preference off, only filenames
			// changes: for an entry at docs/a.txt it holds the entry's name instead of docs/a.txt.
			if (ExtractUsePath) {
				filenames[i] = entry.getPath();
				labels[i] = entry.getPath();
			} else {
				filenames[i] = entry.getName();
				labels[i] = entry.getPath();
			}

			i++;
		}

		// Success is set before the extraction runs, so a later exception shows an error but does
		// not reset the status.
		Main.getApplication().setActionStatus(true);
		try {
			Main.getApplication().extractFile(filenames, labels, directory);
		} catch (Exception e) {
			Main.getApplication().showError(
					"An error occurred while trying to extract from the archive.",e);
		}
	}
}
