package org.lorrodor.archive;

/**
 * Stores data about an event that occurred during a Archive operation.
 */
public class ArchiveEvent {

	/**
	 * The method in which the event occurred.
	 */
	public String	caller;

	/**
	 * The filename associated with the event.
	 */
	public String	filename;

	/**
	 * For when an index is needed.
	 */
	public int		length;

	/**
	 * Allows the user to affect the request.
	 */
	public boolean	doit;

}
