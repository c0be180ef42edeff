/*
 * Deletes the entries selected in the archive table. It refuses an empty selection and a selection
 * that covers every entry. Otherwise it collects each selected entry's path and passes the array
 * to the application's deleteFile.
 */
package org.lorrodor.action;

import java.util.Iterator;

import org.lorrodor.Main;
import org.lorrodor.archive.IArchiveEntry;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Deletes the selected entry from the archive.
 * 
 */
public class DeleteAction extends Action {

	// Constructor.
	public DeleteAction() {
		super("&Delete@Shift+D");
		setToolTipText("Delete from the archive.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		Main main = Main.getApplication();
		IStructuredSelection selections = (IStructuredSelection) Main
				.getApplication().getViewer().getSelection();

		// An empty selection only shows a message and returns without changing the action status.
		if (selections.size() == 0) {
			main.showInformation("Information",
					"You must make a selection first.");
			return;
		}

		String[] filenames = new String[selections.size()];

		// Ensure you can't delete all files from an archive.
		if (main.getArchive().getContents().size() == selections.size()) {
			main.setActionStatus(false);
			main
					.showError("You may not delete all entries in an archive.",
							null);
			return;
		}

		int i = 0;
		// Paths go into the array in the selection's iteration order, one slot per selected entry.
		Iterator it = selections.iterator();
		while (it.hasNext()) {
			IArchiveEntry entry = (IArchiveEntry) it.next();
			filenames[i] = entry.getPath();
			i++;
		}

		main.setActionStatus(true);
		main.deleteFile(filenames);
	}
}
