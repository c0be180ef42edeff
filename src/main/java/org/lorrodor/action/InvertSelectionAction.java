/*
 * Flips the selection state of each row in the application's table, one index at a time, and then
 * reports success.
 */
package org.lorrodor.action;

import org.lorrodor.Main;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

/**
 * Inverts selection.
 * 
 */
public class InvertSelectionAction extends Action {

	// Constructor.
	public InvertSelectionAction() {
		super("&Invert Selection");
		setToolTipText("Invert selection.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		TableViewer viewer = Main.getApplication().getViewer();
		Table table = viewer.getTable();
		
		// The row count is read once, and each row is toggled directly on the SWT table: rows 0
		// and 2 selected out of 4 become rows 1 and 3.
		int n = table.getItemCount();				
		for (int i=0; i< n; i++) {
			if (table.isSelected(i)) {
				table.deselect(i);
			} else {
				table.select(i);
			}
		}
		
		Main.getApplication().setActionStatus(true);
	}
}
