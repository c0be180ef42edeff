/*
 * Orders archive entries in the JFace table by one column at a time. doSort records the column and
 * direction, and compare reads them whenever the viewer sorts, so doSort must run before the
 * viewer refreshes. Type-column labels are built per extension and cached in this sorter.
 */
package org.lorrodor;

import java.util.Hashtable;

import org.lorrodor.archive.IArchiveEntry;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.program.Program;

/**
 * This class is for sorting the contents of the columns of the
 * ArchiveViewer.
 */
public class ArchiveViewerSorter extends ViewerSorter {
	private static final int ASCENDING = 0;
	private static final int DESCENDING = 1;	

	private int column;
	private int direction;
	
	private Hashtable<String, String> typeCache = new Hashtable<String, String>();

	public ArchiveViewerSorter() {
		column = -1;	// no column clicked yet
	}

	public void doSort(int column) {
		if (this.column == column) {
			// Toggles between 0 and 1, so a second click on the same column turns ASCENDING (0)
			// into DESCENDING (1), and a third turns it back.
			direction = 1 - direction;
		} else {
			// New column; do an ascending sort
			this.column = column;
			direction = ASCENDING;
		}
	}

	/**
	 * While column is still -1, no case matches and every pair compares equal, so the viewer keeps
	 * its input order.
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {							
		int value = 0;
		IArchiveEntry entry1 = (IArchiveEntry) e1;
		IArchiveEntry entry2 = (IArchiveEntry) e2;

		switch (column) {
			case 0: value = entry1.getName().compareToIgnoreCase(entry2.getName()); break;
			case 1: 
				String ext1 = new File2(entry1.getName()).getExtension();
				String ext2 = new File2(entry2.getName()).getExtension();				
				String s1;
				String s2;
				
				// A name with no extension is given ".txt", so substring(1) below always has a
				// leading dot to drop.
				if (ext1.equals("")) ext1 = ".txt";
				if (ext2.equals("")) ext2 = ".txt";
				
				if (typeCache.containsKey(ext1)) {
					s1 = typeCache.get(ext1);
				}
				else {
					// get program for this extension
					Program program = Program.findProgram(ext1);

					// create label				
					if (program == null) {					
						// With no registered program, ".gz" becomes "GZ File".
						s1 = ext1.substring(1).toUpperCase() + 
							" File";
					}
					else {
						s1 = program.getName();
					}		

					typeCache.put(ext1, s1);
				}
				
				if (typeCache.containsKey(ext2)) {
					s2 = typeCache.get(ext2);
				}
				else {
					// get program for this extension
					Program program = Program.findProgram(ext2);

					// create label				
					if (program == null) {					
						s2 = ext2.substring(1).toUpperCase() + 
							" File";
					}
					else {
						s2 = program.getName();
					}		

					typeCache.put(ext2, s2);
				}
				
				// Labels are compared case-insensitively, so two extensions with the same label
				// sort as equal.
				value = s1.compareToIgnoreCase(s2); 
				break;
				
			// Numeric columns are reduced to -1, 0 or 1 by explicit comparisons.
			case 2: value = entry1.getTime() > entry2.getTime() ? 1 : (entry1.getTime() < entry2.getTime() ? -1 : 0); break;
			case 3: value = entry1.getSize() > entry2.getSize() ? 1 : (entry1.getSize() < entry2.getSize() ? -1 : 0); break;
			case 4: value = entry1.getRatio() > entry2.getRatio() ? 1 : (entry1.getRatio() < entry2.getRatio() ? -1 : 0); break;
			case 5: value = entry1.getCompressedSize() > entry2.getCompressedSize() ? 1 : (entry1.getCompressedSize() < entry2.getCompressedSize() ? -1 : 0); break;
			case 6: value = entry1.getCrc() > entry2.getCrc() ? 1 : (entry1.getCrc() < entry2.getCrc() ? -1 : 0); break;
			case 7:
				// entries at the archive root have no parent
				String parent1 = entry1.getParent() == null ? "" : entry1.getParent();
				String parent2 = entry2.getParent() == null ? "" : entry2.getParent();
				value = parent1.compareToIgnoreCase(parent2);
		}
		
		// Negating the ascending result reverses the order; a result of 0 stays 0.
		if (direction == DESCENDING) {
			value = -value;
		}

		return value;
	}
}
