package org.lorrodor;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class is for sorting the entries of the selected column of the
 * ArchiveViewer.
 */
public class ArchiveViewerSelection extends SelectionAdapter {
	private TableViewer viewer;
	private int column;
	
	public ArchiveViewerSelection(TableViewer viewer, int column) {
		this.viewer = viewer;
		this.column = column;		
	}
	
	public void widgetSelected(SelectionEvent e) {					
		// The viewer's sorter must be an ArchiveViewerSorter. Clicking the same column twice
		// toggles the direction.
		ArchiveViewerSorter sorter = (ArchiveViewerSorter)viewer.getSorter();

		sorter.doSort(column);
		// refresh() reapplies the sorter so the new order is shown.
		viewer.refresh();		
	}
}
