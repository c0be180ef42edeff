package org.lorrodor.archive;

/**
 * Defines archive features with bit flags.
 */
public final class ArchiveFeatures {

	/**
	 * Does nothing.
	 */
	public static final int	NONE		= 0x00;

	/**
	 * The <code>create()</code> method is available.
	 */
	public static final int	CREATE		= 0x01;

	/**
	 * The <code>open()</code> method is available.
	 */
	public static final int	OPEN		= 0x02;

	/**
	 * The <code>close()</code> method is available.
	 */
	public static final int	CLOSE		= 0x04;

	/**
	 * The <code>add()</code> method is available.
	 */
	public static final int	ADD			= 0x08;

	/**
	 * The <code>delete()</code> method is available.
	 */
	public static final int	DELETE		= 0x10;

	/**
	 * The <code>extract()</code> method is available.
	 */
	public static final int	EXTRACT		= 0x20;

	/**
	 * All of the methods are available.
	 */
	public static final int	ALL			= 0x3F;

	/**
	 * The archive can be opened, but not modified.
	 */
	public static final int	READ_ONLY	= OPEN | CLOSE | EXTRACT;

}
