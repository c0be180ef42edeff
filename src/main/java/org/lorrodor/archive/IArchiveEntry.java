package org.lorrodor.archive;

/**
 * Provides a generic interface for interacting with objects representing an
 * entry within an archive.
 * 
 * <p>
 * A class that implements this interface represents an individual entry in an
 * archive.
 */
public interface IArchiveEntry {

	/**
	 * Get the compressed size of the entry.
	 * 
	 * @return Compressed size of the entry.
	 */
	public long getCompressedSize();

	/**
	 * Get the cyclic redundancy check.
	 * 
	 * @return Cyclic redundancy check.
	 */
	public long getCrc();

	/**
	 * Get the filename portion of the path.
	 * 
	 * @return Filename portion of the path.
	 */
	public String getName();

	/**
	 * Get the parent portion of the path.
	 * 
	 * @return Parent portion of the path.
	 */
	public String getParent();

	/**
	 * Get the full entry path.
	 * 
	 * @return Full entry path.
	 */
	public String getPath();

	/**
	 * Return the compression ratio in the form of a float between 0 and 1.
	 * 
	 * @return Compression ratio.
	 */
	public float getRatio();

	/**
	 * Return the raw size of the entry.
	 * 
	 * @return Raw size of the entry.
	 */
	public long getSize();

	/**
	 * Return the date and time that the entry was last modified in the form of
	 * a long.
	 * 
	 * <p>
	 * Modified date and time is returned in the form of number of milliseconds
	 * since 1970.
	 * 
	 * @return Modified date and time.
	 */
	public long getTime();

}
