package org.lorrodor.archive;

import java.util.Collection;

import org.lorrodor.operation.OperationMonitor;

/**
 * Provides a generic interface for interacting with objects representing an
 * archive.
 * 
 * <p>
 * A class that implements this interface represents the main archive
 * manipulation object. The implementing class communicates with the proper
 * libraries to create, open, read contents, add, delete and extract archives.
 */
public interface IArchive {

	// Archive Operations

	/**
	 * Create a new archive.
	 * 
	 * @param filename
	 * @throws Exception
	 */
	void create(String filename) throws Exception;

	/**
	 * Open an existing archive.
	 * 
	 * @param filename
	 * @throws Exception
	 */
	void open(String filename) throws Exception;

	/**
	 * Add the entries to the archive, and name them using the stored label.
	 * 
	 * @param filenames
	 * @param labels
	 * @throws Exception
	 */
	void add(String[] filenames, String[] labels, OperationMonitor monitor)
			throws Exception;

	/**
	 * Delete the specified entries from the archive.
	 * 
	 * @param labels
	 * @throws Exception
	 */
	void delete(String[] labels, OperationMonitor monitor) throws Exception;

	/**
	 * Extract the specified entries from the archive to the destination
	 * directory.
	 * 
	 * @param labels
	 * @param destination
	 * @throws Exception
	 */
	void extract(String[] filenames, String[] labels, String destination,
			OperationMonitor monitor) throws Exception;

	// Information Requests

	/**
	 * Get the filename of the current archive.
	 * 
	 * @return Filename of the current archive.
	 */
	String getFilename();

	/**
	 * Get the contents of the current archive.
	 * 
	 * @return Collection of the current archive contents.
	 */
	Collection getContents();

	/**
	 * Get the number of entries in the current archive.
	 * 
	 * @return Number of entries in the current archive.
	 */
	int getCount();

	/**
	 * Get an array of filter extensions supported by this format.
	 * 
	 * <p>
	 * Each extension should be prefaced with an '*'. For example, zip would be
	 * in the form of "*.zip".
	 * 
	 * @return Array of filter extensions.
	 */
	String[] getFilterExtensions();

	/**
	 * Get an array of names that provide descriptions for each of the filter
	 * extensions.
	 * 
	 * @return Array of names.
	 */
	String[] getFilterNames();

	/**
	 * Get the format name for the implementing class.
	 * 
	 * @return Name of the format.
	 */
	String getFormatName();

	/**
	 * Get supported features from {@link ArchiveFeatures}.
	 * 
	 * <p>
	 * The returned integer is a combination of bit flags set from the
	 * {@link ArchiveFeatures} constants.
	 * 
	 * @return Supported features as bit flags.
	 */
	int getFeatures();

	// Event Notification

	void addArchiveListener(IArchiveListener listener);

	IArchiveListener getArchiveListener();

	void removeArchiveListener(IArchiveListener listener);

	void notifyListener(int id, ArchiveEvent event);
}
