package org.lorrodor.archive;

/**
 * Defines constants that describe events which can occur during an Archive
 * operation.
 */
public final class ArchiveEvents {

	public static final int	NONE			= 0;

	/**
	 * The physical file already exists.
	 */
	public static final int	FILE_EXISTS		= 10;

	/**
	 * The archive, or non-physical file, already exists.
	 */
	public static final int	ENTRY_EXISTS	= 11;

	/**
	 * Indicates that the format cannot handle part of the operation.
	 */
	public static final int	INVALID_FEATURE	= 100;

}
