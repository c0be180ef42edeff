package org.lorrodor.action;

import org.lorrodor.File2;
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

		// The mode is chosen from the file extension before opening; any exception here is shown,
		// sets a false status and stops the open.
		try {
			int id = main.getArchiveManager().getId(
					new File2(filename).getExtension());
			archiveManager.setCurrent(id);
		} catch (Exception e) {
			main.showError("An error occurred while trying to open the archive.",e);
			main.setActionStatus(false);
			return;
		}

		main.setActionStatus(true);
		main.openArchive(filename);
	}
}
