/*
 * Keeps a ZIP archive on disk in step with an in-memory listing of its entries, and changes the
 * archive by rewriting it. The create, add and delete methods each build a complete new archive in
 * a temporary file, delete the old archive, rename the temporary file into its place, then clear
 * the listing and call open to reload it. A new archive gets one placeholder entry so that it can
 * be written at all, and add and delete leave that entry out when they copy. Listeners registered
 * through the adapter can refuse to overwrite an existing file or entry by clearing the event's
 * doit flag. Long copies report progress through an OperationMonitor and stop, deleting the
 * temporary file, once the monitor reports cancellation.
 */
package org.lorrodor.archive;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.lorrodor.File2;
import org.lorrodor.exception.CancelException;
import org.lorrodor.operation.OperationMonitor;

public class ZipArchive extends ArchiveAdapter implements IArchive
{
	/**
	 * Path of the archive. It is null until create or open sets it, and add, delete and extract
	 * throw while it is null.
	 */
	private String filename = null;

	/**
	 * Listing of non-directory entries. open only appends to it, so every method that reloads the
	 * archive replaces it first.
	 */
	private Collection<ZipArchiveEntry> contents =
		new LinkedList<ZipArchiveEntry>();

	/**
	 * Number of entries in contents, including the placeholder entry of a new archive; the monitor
	 * totals in add and delete are derived from it.
	 */
	private int count = 0;

	public void create(String filename) throws Exception
	{
		File2 destFile = new File2(filename);
		// A name with no extension gets .zip appended, so backup becomes backup.zip; any extension
		// other than .zip cancels the call.
		if (destFile.getExtension().equals(""))
		{
			filename = filename.concat(".zip");
			destFile = new File2(filename);
		}
		else if (!destFile.getExtension().equals(".zip"))
		{
			throw new CancelException("Invalid extension.");
		}

		this.filename = filename;

		// An existing file is replaced only if no listener clears doit on the FILE_EXISTS event.
		if (destFile.exists())
		{
			ArchiveEvent event = new ArchiveEvent();
			event.caller = "create";
			event.filename = destFile.getPath();
			event.doit = true;

			notifyListener(ArchiveEvents.FILE_EXISTS, event);

			if (!event.doit)
			{
				throw new CancelException("User cancelled overwrite.");
			}
		}

		// The archive is built in a temporary file first, so an existing archive stays intact
		// until the new one is complete.
		File2 tempFile = File2.createTempFile("lorrodor", ".zip");

		// We create a temporary file of filler text, which is passed into
		// java.util.zip.ZipOutputStream as the content of a placeholder entry
		File placeholderFile = File.createTempFile("lorrodor", ".tmp");

		DataOutputStream fileOut =
			new DataOutputStream(new FileOutputStream(placeholderFile));

		// writeChars emits two bytes per character, so the filler is UTF-16 text followed by 100
		// random numbers.
		fileOut.writeChars("The following code outlines the meaning of life.\n");

		for (int i = 0, n = 100; i < n; i++)
		{
			fileOut.writeChars(String.valueOf(Integer.MAX_VALUE * Math.random()));
		}

		fileOut.close();

		int length;

		FileInputStream fileIn = new FileInputStream(placeholderFile);
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(tempFile));

		byte[] buffer = new byte[1024];

		// ZipOutputStream refuses to finish an archive that has no entries, so this placeholder
		// entry is what makes an empty archive writable. add and delete recognise it by this name
		// and drop it.
		zipOut.putNextEntry(new ZipEntry("____________________"));

		while ((length = fileIn.read(buffer)) > 0)
		{
			zipOut.write(buffer, 0, length);
		}

		zipOut.closeEntry();
		fileIn.close();
		zipOut.close();
		placeholderFile.delete();

		// The old file is removed before the rename because renameTo is not guaranteed to replace
		// an existing target.
		if (destFile.exists() && (!destFile.delete()))
		{
			throw new Exception("Could not delete old archive.");
		}

		if (!tempFile.renameTo(destFile))
		{
			throw new Exception("Could not rename new archive.");
		}

		// open appends, so the listing is cleared here before it is reloaded from the new file.
		contents = new LinkedList<ZipArchiveEntry>();
		count = 0;

		open(this.filename);
	}

	/**
	 * Reads the archive's entries through ZipFile and appends one ZipArchiveEntry per file entry;
	 * directory entries are skipped and not counted. filename is set before reading, so this path
	 * stays selected even if reading fails.
	 */
	public void open(String filename) throws IOException
	{
		if (!new File(filename).exists())
		{
			throw new FileNotFoundException();
		}

		this.filename = filename;

		ZipFile zipFile = new ZipFile(filename);
		Enumeration entries = zipFile.entries();

		while (entries.hasMoreElements())
		{
			ZipEntry entry = (ZipEntry)entries.nextElement();

			if (entry.isDirectory())
			{
				continue;
			}

			contents.add(new ZipArchiveEntry(entry));

			count++;
		}

		zipFile.close();
	}

	/**
	 * Adds each filenames[i] under the entry name labels[i], so the two arrays are parallel. New
	 * files are written first; then the old archive is streamed back in, skipping replaced
	 * entries, directories and the placeholder; the result then replaces the old file.
	 */
	public void add(String[] filenames, String[] labels, OperationMonitor monitor) throws Exception
	{
		if (this.filename == null)
		{
			throw new Exception("Must open archive first.");
		}

		monitor.setArchiveName(new File(this.filename).getName());
		// The total is existing entries plus new ones, and it drops by one when the placeholder
		// turns up. A new archive plus 2 files starts at 3, then becomes 2.
		monitor.setArchiveLength(count + filenames.length);

		ZipEntry entry;
		// dirlist makes sure each directory entry is written only once across both passes.
		// skiplist holds the names of old entries being replaced, so the copy pass drops them.
		ArrayList<String> dirlist = new ArrayList<String>(), skiplist = new ArrayList<String>();
		int length;
		File2 file = null, tempFile = File2.createTempFile("lorrodor", ".zip");
		// ZipFile answers lookups by name and supplies sizes, while ZipInputStream supplies the
		// old entries' data in order for copying.
		ZipFile zipFile = new ZipFile(this.filename);
		FileInputStream fileIn = null;
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(this.filename));
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(tempFile));

		byte[] buffer = new byte[1024];

		monitor.setAction("Adding");

		for (int i = 0, n = filenames.length; i < n; i++)
		{
			// Labels are converted to forward slashes to match ZIP entry names.
			if (zipFile.getEntry(new File2(labels[i]).getPath("/")) != null)
			{
				ArchiveEvent event = new ArchiveEvent();
				event.caller = "add";
				event.filename = labels[i];
				event.doit = true;

				notifyListener(ArchiveEvents.ENTRY_EXISTS, event);

				// A refused replacement still counts as processed, so the monitor can reach its
				// total.
				if (!event.doit)
				{
					monitor.incrementArchiveCount();

					continue;
				}

				skiplist.add(new File2(labels[i]).getPath("/"));
			}

			file = new File2(labels[i]);

			// Writes a directory entry for the immediate parent the first time that parent is
			// seen.
			if ((file.getParent() != null) && (!dirlist.contains(file.getParent("/") + "/")))
			{
				entry = new ZipEntry(file.getParent("/") + "/");
				entry.setTime(file.lastModified());

				zipOut.putNextEntry(entry);

				dirlist.add(file.getParent("/") + "/");
			}

			fileIn = new FileInputStream(filenames[i]);

			file = new File2(filenames[i]);
			long size = file.length();

			// monitor.start takes an int, so larger sizes are clamped: a 3 GiB file reports
			// 2147483647.
			monitor.start(file.getName(), (size > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)size);

			entry = new ZipEntry(new File2(labels[i]).getPath("/"));
			entry.setTime(file.lastModified());

			zipOut.putNextEntry(entry);

			while ((length = fileIn.read(buffer)) > 0)
			{
				// On cancel, every stream is closed and only the temporary file is deleted, so the
				// original archive is left unchanged.
				if (monitor.isCanceled())
				{
					zipOut.closeEntry();
					fileIn.close();
					zipOut.close();
					zipIn.close();
					zipFile.close();

					if (!tempFile.delete())
					{
						throw new Exception("Could not delete temporary file.");
					}

					throw new CancelException("User canceled action.");
				}

				monitor.incrementEntryCount(length);

				zipOut.write(buffer, 0, length);
			}

			zipOut.closeEntry();
			fileIn.close();
		}

		monitor.setAction("Re-adding");

		// Second pass: copies each remaining old entry into the new archive, adding its parent
		// directory entry if the first pass did not.
		while ((entry = zipIn.getNextEntry()) != null)
		{
			if (skiplist.contains(new File2(entry.getName()).getPath("/")) ||
				(entry.isDirectory()))
			{
				continue;
			}

			if (new File(entry.getName()).getPath().equals("____________________"))
			{
				// The placeholder is not carried over, so the expected total drops by one.
				monitor.setArchiveLength(count + filenames.length - 1);

				continue;
			}

			file = new File2(entry.getName());

			if ((file.getParent() != null) && (!dirlist.contains(file.getParent("/") + "/")))
			{
				ZipEntry dirEntry = new ZipEntry(file.getParent("/") + "/");
				dirEntry.setTime(entry.getTime());

				zipOut.putNextEntry(dirEntry);

				dirlist.add(file.getParent("/") + "/");
			}

			ZipEntry entryOut = new ZipEntry(entry.getName());
			entryOut.setTime(entry.getTime());

			zipOut.putNextEntry(entryOut);

			// The size comes from ZipFile because an entry read from ZipInputStream may not know
			// its size before its data is read.
			long size = zipFile.getEntry(entry.getName()).getSize();

			monitor.start(new File(entry.getName()).getName(), (size > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)size);

			while ((length = zipIn.read(buffer)) > 0)
			{
				if (monitor.isCanceled())
				{
					zipOut.closeEntry();
					zipIn.closeEntry();
					zipOut.close();
					zipIn.close();
					zipFile.close();

					if (!tempFile.delete())
					{
						throw new Exception("Could not delete temporary file.");
					}

					throw new CancelException("User canceled action.");
				}

				monitor.incrementEntryCount(length);

				zipOut.write(buffer, 0, length);
			}

			zipOut.closeEntry();
			zipIn.closeEntry();
		}

		zipIn.close();
		zipOut.close();
		zipFile.close();

		monitor.done();

		File2 destFile = new File2(this.filename);

		// Every stream is closed by this point, before the old archive is deleted and the
		// temporary file is renamed over it.
		if (!destFile.delete())
		{
			throw new Exception("Could not delete old archive.");
		}

		if (!tempFile.renameTo(destFile))
		{
			throw new Exception("Could not rename new archive.");
		}

		contents = new LinkedList<ZipArchiveEntry>();
		count = 0;

		open(this.filename);
	}

	/**
	 * Rewrites the archive without the named entries. Labels are compared against entry names
	 * converted to platform path form. Directory entries are dropped and re-created only as
	 * parents of the entries that are kept.
	 */
	public void delete(String[] labels, OperationMonitor monitor) throws Exception
	{
		if (filename == null)
		{
			throw new Exception("Must open archive first.");
		}

		monitor.setArchiveName(new File(this.filename).getName());
		// The expected total is the current count minus the number of labels removed.
		monitor.setArchiveLength(count - labels.length);

		ZipEntry entry;
		ArrayList<String> labellist = new ArrayList<String>(Arrays.asList(labels));
		ArrayList<String> dirlist = new ArrayList<String>();
		int length;
		File2 file = null;
		File2 tempFile = File2.createTempFile("lorrodor", ".zip");
		ZipFile zipFile = new ZipFile(this.filename);
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(this.filename));
		ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(tempFile));

		monitor.setAction("Re-adding");

		byte[] buffer = new byte[1024];

		while ((entry = zipIn.getNextEntry()) != null)
		{
			if (entry.isDirectory() || labellist.contains(new File(entry.getName()).getPath()))
			{
				continue;
			}

			file = new File2(entry.getName());

			if ((file.getParent() != null) && (!dirlist.contains(file.getParent("/") + "/")))
			{
				ZipEntry dirEntry = new ZipEntry(file.getParent("/") + "/");
				dirEntry.setTime(entry.getTime());

				zipOut.putNextEntry(dirEntry);

				dirlist.add(file.getParent("/") + "/");
			}

			ZipEntry entryOut = new ZipEntry(entry.getName());
			entryOut.setTime(entry.getTime());

			zipOut.putNextEntry(entryOut);

			long size = zipFile.getEntry(entry.getName()).getSize();

			if (!entry.isDirectory())
			{
				monitor.start(new File(entry.getName()).getName(), (size > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)size);
			}

			while ((length = zipIn.read(buffer)) > 0)
			{
				if (monitor.isCanceled())
				{
					zipOut.closeEntry();
					zipIn.closeEntry();
					zipOut.close();
					zipIn.close();
					zipFile.close();

					if (!tempFile.delete())
					{
						throw new Exception("Could not delete temporary file.");
					}

					throw new CancelException("User canceled action.");
				}

				monitor.incrementEntryCount(length);

				zipOut.write(buffer, 0, length);
			}

			zipOut.closeEntry();
			zipIn.closeEntry();
		}

		zipIn.close();
		zipFile.close();
		zipOut.close();

		monitor.done();

		File2 destFile = new File2(this.filename);

		if (!destFile.delete())
		{
			throw new Exception("Could not delete old archive.");
		}

		if (!tempFile.renameTo(destFile))
		{
			throw new Exception("Could not rename new archive.");
		}

		contents = new LinkedList<ZipArchiveEntry>();
		count = 0;

		open(this.filename);
	}

	/**
	 * Extracts the entries named in labels, writing each to directory joined with the filenames
	 * element at the same index. Each entry goes to a temporary file first and replaces the
	 * destination only once its data is complete.
	 */
	public void extract(String[] filenames, String[] labels, String directory,
		OperationMonitor monitor) throws Exception
	{
		if (filename == null)
		{
			throw new Exception("Must open archive first.");
		}

		monitor.setArchiveName(new File(this.filename).getName());
		monitor.setArchiveLength(labels.length);

		ZipEntry entry;
		ArrayList<String> labellist = new ArrayList<String>(Arrays.asList(labels));
		int length;
		File2 destFile;
		File2 tempFile;
		ZipFile zipFile = new ZipFile(this.filename);
		OutputStream fileOut = null;
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(this.filename));

		byte[] buffer = new byte[1024];

		while ((entry = zipIn.getNextEntry()) != null)
		{
			// Entries not asked for are passed over; ZipInputStream skips their data on the next
			// getNextEntry call.
			if (!labellist.contains(new File(entry.getName()).getPath()))
			{
				continue;
			}

			// The destination name comes from filenames at the index of the matching label. For
			// example, a label matched at index 1 is written to directory plus filenames[1].
			destFile = new File2(directory + File.separator + filenames[labellist.indexOf(new File(entry.getName()).getPath())]);

			// Checking canonical paths rejects names that climb out of the target directory, such
			// as ../x, before anything is written.
			if (!isWithinDirectory(new File(directory + File.separator), destFile))
			{
				zipIn.close();
				zipFile.close();

				throw new Exception("Invalid entry path: " + entry.getName());
			}

			if (destFile.exists())
			{
				// Without a listener, an existing file is overwritten without asking.
				if (getArchiveListener() != null)
				{
					ArchiveEvent event = new ArchiveEvent();
					event.caller = "extract";
					event.filename = destFile.getPath();
					event.doit = true;

					notifyListener(ArchiveEvents.FILE_EXISTS, event);

					if (!event.doit)
					{
						monitor.incrementArchiveCount();

						continue;
					}
				}
			}
			else
			{
				// Parent folders are created only when the destination does not exist yet.
				new File(destFile.getParent()).mkdirs();
			}

			tempFile = File2.createTempFile("lorrodor", ".tmp");
			fileOut = new FileOutputStream(tempFile);

			long size = zipFile.getEntry(entry.getName()).getSize();

			monitor.start(new File(entry.getName()).getName(), (size > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)size);

			while ((length = zipIn.read(buffer)) > 0)
			{
				if (monitor.isCanceled())
				{
					zipIn.closeEntry();
					zipIn.close();
					fileOut.close();
					zipFile.close();

					if (!tempFile.delete())
					{
						throw new Exception("Could not delete temporary file.");
					}

					throw new CancelException("User canceled action.");
				}

				monitor.incrementEntryCount(length);

				fileOut.write(buffer, 0, length);
			}

			fileOut.close();

			if (destFile.exists() && (!destFile.delete()))
			{
				zipIn.close();
				zipFile.close();

				throw new Exception("Could not delete old archive.");
			}

			if (!tempFile.renameTo(destFile))
			{
				zipIn.close();
				zipFile.close();

				throw new Exception("Could not rename temporary file.");
			}

			// The extracted file takes the entry's time as its last-modified time.
			destFile.setLastModified(entry.getTime());
		}

		zipIn.close();
		zipFile.close();

		monitor.done();
	}

	/**
	 * Compares canonical paths, so . and .. segments and symbolic links are resolved first. The
	 * trailing separator stops a sibling that shares a prefix from passing: a base of /data/out
	 * does not admit /data/output/f.
	 */
	private static boolean isWithinDirectory(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();

		if (!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}

		return file.getCanonicalPath().startsWith(basePath);
	}

	public String getFilename()
	{
		return this.filename;
	}

	/**
	 * Callers get a read-only view. It shows this listing until the next reload swaps in a new
	 * collection.
	 */
	public Collection getContents()
	{
		return Collections.unmodifiableCollection(contents);
	}

	public int getCount()
	{
		// Includes the placeholder entry of a newly created archive.
		return count;
	}

	public String[] getFilterExtensions()
	{
		return new String[] { "*.zip" };
	}

	public String[] getFilterNames()
	{
		return new String[] { "Zip Archives (*.zip)" };
	}

	public String getFormatName()
	{
		return "ZIP";
	}

	public int getFeatures()
	{
		return ArchiveFeatures.ALL;
	}
}
