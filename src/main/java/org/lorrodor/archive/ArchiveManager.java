/*
 * Registers archive format classes and creates a throwaway instance of each to collect its format
 * name, filter names and filter extensions into lists. Later calls create fresh instances, either
 * by the stored index or by a file extension. Classes and format names share indices, which getId
 * and setCurrent use. Index 0 of the filter-name and filter-extension lists always holds the
 * combined "All Supported Formats" entry, so per-format filters start at index 1.
 */
package org.lorrodor.archive;

import java.util.LinkedList;

/**
 * Loads support for archive formats and provides methods to query which formats
 * are supported.
 * 
 * <p>
 * This class registers archive formats, and provides methods to query which
 * formats are supported, and methods to get instances of the supported
 * formats.
 */
public class ArchiveManager {

	/**
	 * Index into archiveClasses used by getCurrentInstance; it defaults to the first registered
	 * class.
	 */
	private int						current						= 0;
	private LinkedList<Class>		archiveClasses				= new LinkedList<Class>();
	private LinkedList<String>		supportedFormatNames		= new LinkedList<String>();
	private LinkedList<String>		supportedFilterNames		= new LinkedList<String>();
	private LinkedList<String>		supportedFilterExtensions;

	public ArchiveManager() {
		// Seeds the combined entry at index 0, which add keeps extending.
		supportedFilterNames.add("All Supported Formats");
		supportedFilterExtensions = new LinkedList<String>();
		supportedFilterExtensions.add("");
	}

	public void add(Class archiveClass) throws InstantiationException,
			IllegalAccessException {
		// A class that is already registered is ignored, so none of the lists gets duplicate
		// entries from it.
		if (!archiveClasses.contains(archiveClass)) {
			archiveClasses.add(archiveClass);

			IArchive archive = (IArchive) archiveClass.newInstance();

			supportedFormatNames.add(archive.getFormatName());

			String[] values = archive.getFilterNames();
			for (String value : values)
				supportedFilterNames.add(value);

			values = archive.getFilterExtensions();
			for (String value : values) {
				// Each extension is appended to the combined entry with a ";" separator and also
				// kept as its own entry, e.g. "*.rar" then "*.zip" gives "*.rar;*.zip", "*.rar",
				// "*.zip".
				String sum = supportedFilterExtensions.get(0);
				if (sum.length() == 0)
					supportedFilterExtensions.set(0, value);
				else
					supportedFilterExtensions.set(0, sum + ";" + value);
				supportedFilterExtensions.add(value);
			}
		}
	}

	public String[] getSupportedFormatNames() {
		return supportedFormatNames.toArray(new String[supportedFormatNames
				.size()]);
	}

	public String[] getSupportedFilterNames() {
		return supportedFilterNames.toArray(new String[supportedFilterNames
				.size()]);
	}

	/**
	 * Return the supported filter names without the "All Supported Formats"
	 * label.
	 * 
	 * @return Array of names
	 */
	public String[] getSupportedFilterNamesWithoutAll() {

		// The constructor guarantees at least one element, so this size is never negative.
		String[] returnNames = new String[supportedFilterNames.size() - 1];

		if (supportedFilterNames.size() < 2) {
			return supportedFilterNames.toArray(new String[supportedFilterNames
					.size()]);
		}

		int n = supportedFilterNames.size();

		// Copies from index 1 onward, dropping the combined entry.
		for (int i = 1; i < n; i++) {
			returnNames[i - 1] = supportedFilterNames.get(i);
		}

		return returnNames;
	}

	public String[] getSupportedFilterExtensions() {
		return supportedFilterExtensions
				.toArray(new String[supportedFilterExtensions.size()]);
	}

	/**
	 * Return the supported filter extensions without the combined extension of
	 * all supported formats.
	 * 
	 * @return Array of extensions
	 */
	public String[] getSupportedFilterExtensionsWithoutAll() {
		String[] returnExtensions = new String[supportedFilterExtensions
				.size() - 1];

		if (supportedFilterExtensions.size() < 2) {
			return supportedFilterExtensions
					.toArray(new String[supportedFilterExtensions.size()]);
		}

		int n = supportedFilterExtensions.size();

		for (int i = 1; i < n; i++) {
			returnExtensions[i - 1] = supportedFilterExtensions.get(i);
		}

		return returnExtensions;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getCurrent() {
		return current;
	}

	public IArchive getCurrentInstance() throws InstantiationException,
			IllegalAccessException {

		// Builds a new instance on each call, so callers never share archive state.
		return (IArchive) archiveClasses.get(current).newInstance();
	}

	public int getId(String extension) throws InstantiationException,
			IllegalAccessException {
		IArchive archive = null;
		String[] values = null;

		int n = archiveClasses.size();

		for (int i = 0; i < n; i++) {
			archive = (IArchive) archiveClasses.get(i).newInstance();

			values = archive.getFilterExtensions();

			int m = values.length;

			for (int j = 0; j < m; j++) {
				// substring(1) drops the leading '*', so "*.rar" matches an argument of ".rar",
				// compared ignoring case; the result is the class index for setCurrent, or -1 when
				// nothing matches.
				if (values[j].substring(1).equalsIgnoreCase(extension))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Same search as getId, but returns the matching instance and throws when no format matches.
	 */
	public IArchive getInstance(String extension) throws Exception {
		IArchive archive = null;
		String[] values = null;

		int n = archiveClasses.size();

		for (int i = 0; i < n; i++) {
			archive = (IArchive) archiveClasses.get(i).newInstance();

			values = archive.getFilterExtensions();

			int m = values.length;

			for (int j = 0; j < m; j++) {
				if (values[j].substring(1).equalsIgnoreCase(extension))
					return archive;
			}
		}
		throw new Exception("Format not supported.");
	}
}
