package org.lorrodor;

import org.lorrodor.archive.IArchive;
import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * This class provides the rows of the table: the entries of the archive
 * that is the viewer's input.
 */
public class ArchiveContentProvider implements IStructuredContentProvider {
	/**
	 * Returns the entries of the archive.
	 * 
	 * @param inputElement	the viewer's input, the current IArchive.
	 * @return The entries of the archive.
	 */
	public Object[] getElements(Object inputElement) {
		return ((IArchive) inputElement).getContents().toArray();
	}
}
