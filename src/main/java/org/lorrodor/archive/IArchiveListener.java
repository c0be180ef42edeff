/*
 * Callbacks an archive invokes when a file or entry already exists.
 */
package org.lorrodor.archive;

public interface IArchiveListener {

	public void fileExists(ArchiveEvent event);

	public void entryExists(ArchiveEvent event);

}
