package org.lorrodor.action;

import org.lorrodor.Main;
import org.lorrodor.archive.ArchiveManager;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Allows a user to open an archive.
 * 
 */
public class OpenAction extends Action {

	// Constructor.
	public OpenAction() {
		super("&Open...@Ctrl+O");
		setToolTipText("Open an archive.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		Main main = Main.getApplication();
		ArchiveManager archiveManager = main.getArchiveManager();

		FileDialog fileDialog = new FileDialog(main.getShell(), SWT.OPEN);
		fileDialog.setText("Open...");
		// Filters list every supported format, unlike New, which offers only the current type's.
		fileDialog.setFilterNames(archiveManager
				.getSupportedFilterNames());
		fileDialog.setFilterExtensions(archiveManager
				.getSupportedFilterExtensions());
		String filename = fileDialog.open();

		// If filename is null, they hit cancel, and so return.
		if (filename == null) {
			main.setActionStatus(false);
			return;
		}

		main.setActionStatus(true);
		main.openArchive(filename);
	}
}
