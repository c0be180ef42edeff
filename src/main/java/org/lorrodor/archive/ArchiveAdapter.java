package org.lorrodor.archive;

import java.util.Collection;

import org.lorrodor.operation.OperationMonitor;

/**
 * Provides a concrete implementation for some methods in {@link IArchive}.
 * 
 * <p>
 * Certain methods in {@link IArchive} are implemented in this class. The class
 * can be used as a template. All formats should subclass from
 * <code>ArchiveAdapter</code>.
 */
public class ArchiveAdapter implements IArchive {

	private IArchiveListener	listener;

	// Archive Operations

	public void create(String filename) throws Exception {
	}

	public void open(String filename) throws Exception {
	}

	public void add(String[] filenames, String[] labels, OperationMonitor monitor)
			throws Exception {
	}

	public void delete(String[] labels, OperationMonitor monitor)
			throws Exception {
	}

	public void extract(String[] filenames, String[] labels,
			String destination, OperationMonitor monitor) throws Exception {
	}

	// Information Requests

	public String getFilename() {
		return null;
	}

	public Collection getContents() {
		return null;
	}

	public int getCount() {
		return 0;
	}

	public String[] getFilterExtensions() {
		return null;
	}

	public String[] getFilterNames() {
		return null;
	}

	public String getFormatName() {
		return null;
	}

	public int getFeatures() {
		return 0;
	}

	// Event Notification

	public void addArchiveListener(IArchiveListener listener) {
		if (this.listener == null)
			this.listener = listener;
	}

	public void removeArchiveListener(IArchiveListener listener) {
		this.listener = null;
	}

	public void notifyListener(int id, ArchiveEvent event) {
		switch (id) {
		case ArchiveEvents.NONE:
			return;
		case ArchiveEvents.FILE_EXISTS:
			listener.fileExists(event);
			break;
		case ArchiveEvents.ENTRY_EXISTS:
			listener.entryExists(event);
			break;
		}
	}

	public IArchiveListener getArchiveListener() {
		return listener;
	}
}
