package org.lorrodor.action;

import org.lorrodor.Main;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Starts creation of a new archive.
 * 
 */
public class NewAction extends Action {

	// Constructor.
	public NewAction() {
		super("&New...@Ctrl+N");
		setToolTipText("Create a new archive.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		Main main = Main.getApplication();

		FileDialog fileDialog = new FileDialog(main.getShell(), SWT.SAVE);
		fileDialog.setText("New...");
		// Filters come from the loaded archive type, not from every supported format as when
		// opening.
		fileDialog.setFilterNames(main.getArchive().getFilterNames());
		fileDialog.setFilterExtensions(main.getArchive()
				.getFilterExtensions());
		String filename = fileDialog.open();

		// If filename is null, they hit cancel, and so return.
		if (filename == null) {
			// A cancel sets a false status and creates nothing.
			Main.getApplication().setActionStatus(false);
			return;
		}

		Main.getApplication().setActionStatus(true);
		main.newArchive(filename, false);
	}
}
