/*
 * Selects every row in the application's table, refreshes the viewer and reports a successful
 * action status.
 */
package org.lorrodor.action;

import org.lorrodor.Main;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Selects all items in the table.
 * 
 */
public class SelectAllAction extends Action {

	// Constructor.
	public SelectAllAction() {
		super("Select &All@Ctrl+A");
		setToolTipText("Select all items.");
	}

	/**
	 * Runs this action.
	 */
	@Override
	public void run() {
		TableViewer viewer = Main.getApplication().getViewer();
		// The selection is set on the underlying SWT table rather than through the viewer's
		// setSelection.
		viewer.getTable().selectAll();
		viewer.refresh();
		Main.getApplication().setActionStatus(true);
	}
}
