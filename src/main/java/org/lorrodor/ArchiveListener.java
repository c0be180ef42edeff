package org.lorrodor;

import org.lorrodor.archive.ArchiveEvent;
import org.lorrodor.archive.IArchiveListener;
import org.lorrodor.preference.Preferences;

/**
 * This is the default handler for the listener on the Archive class.
 */
public class ArchiveListener implements IArchiveListener {
	public ArchiveListener() {}
	
	/**
	 * Called when a file already exists in the filesystem.
	 * If the overwrite warning for the calling action is set in preferences,
	 * asks the user whether to overwrite it.
	 * This is used when creating an archive or extracting files.
	 * @param e The archive related event.
	 */
	@Override
	public void fileExists(ArchiveEvent e) {	
		// Preferences are read on every event, so a changed setting applies to the next prompt.
		Preferences preferences = Main.getApplication().getPreferences();
		boolean NewWarnBeforeOverwrite = preferences.getBoolean("New.WarnBeforeOverwrite");
		boolean ExtractWarnBeforeOverwrite = preferences.getBoolean("Extract.WarnBeforeOverwrite");
		
		// Only the "create" and "extract" callers prompt. For any other caller, or with the
		// warning off, e.doit keeps the value the event arrived with.
		if ((e.caller.equals("create") && NewWarnBeforeOverwrite) ||			
			(e.caller.equals("extract") && ExtractWarnBeforeOverwrite)) {
			
			// Paths with five or more components are shortened, e.g. a\b\c\d\f.txt becomes
			// a\b\...\f.txt.
			String message = "The file '" + new File2(e.filename).abbreviatePath(4) + "' already exists.\n\n" +
				"Do you want to overwrite this file?";
			
			// ask for user permission
			e.doit = Main.getApplication().showQuestion("Confirm", message);
		}
	}

	/**
	 * Called when an entry already exists in the current archive.
	 * If the overwrite warning for adding is set in preferences,
	 * asks the user whether to overwrite it.
	 * This is used when adding files to an archive.
	 * @param e The archive related event.
	 */
	@Override
	public void entryExists(ArchiveEvent e) {
		Preferences preferences = Main.getApplication().getPreferences();
		boolean AddWarnBeforeOverwrite = preferences.getBoolean("Add.WarnBeforeOverwrite");			
			
		// Only the "add" caller prompts; otherwise e.doit is left unchanged.
		if (e.caller.equals("add") && AddWarnBeforeOverwrite) {
			String message = "The entry '" + new File2(e.filename).abbreviatePath(4)  + "' already exists " +
				"in this archive.\n\n" + "Do you want to overwrite this entry?";
				
			e.doit = Main.getApplication().showQuestion("Confirm", message);				 					
		}		
	}
}
