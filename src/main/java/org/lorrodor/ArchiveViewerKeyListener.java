package org.lorrodor;

import org.lorrodor.archive.ArchiveFeatures;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Only the Delete key is acted on; other keys are ignored.
 */
public class ArchiveViewerKeyListener extends KeyAdapter {		
	public ArchiveViewerKeyListener() {
	}
	
	public void keyPressed(KeyEvent e) {
		Main main = Main.getApplication();
		
		switch (e.keyCode) {
			// Delete
			case SWT.DEL: 
				// context 1: an archive is open; feature flag 0x10: the archive supports deleting
				if (main.getContext() == Main.Context.OPENED && 
					(main.getArchive().getFeatures() & ArchiveFeatures.DELETE) == ArchiveFeatures.DELETE) {
					
					main.runDeleteAction();
				}
				break;
		}		
	}
}
