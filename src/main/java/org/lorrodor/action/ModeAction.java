package org.lorrodor.action;

import org.lorrodor.Main;
import org.lorrodor.archive.ArchiveManager;
import org.eclipse.jface.action.Action;

/**
 * Changes the current mode of operation.
 * 
 */
public class ModeAction extends Action {

	// Holds the id for the given mode.
	private int id;

	// Constructor.
	public ModeAction(int id, String name) {
		// Radio style groups the mode actions; the id is also the accelerator digit, e.g. id 2
		// gives Ctrl+2.
		super(name + "@Ctrl+" + id, AS_RADIO_BUTTON);
		setToolTipText("Change to " + name + " mode.");
		this.id = id;
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		Main main = Main.getApplication();
		ArchiveManager archiveManager = main.getArchiveManager();
		archiveManager.setCurrent(this.id);

		try {
			// A failure here is shown, yet the context and status below are still set.
			main.setArchive(archiveManager.getCurrentInstance());
		} catch (Exception e) {
			main.showError("An error occurred while changing modes.",e);
		}

		// Change title to default.
		main.setContext(Main.Context.CLOSED);
		main.setActionStatus(true);
	}
}
