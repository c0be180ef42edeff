package org.lorrodor.archive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.regex.Pattern;

import org.lorrodor.File2;
import org.lorrodor.operation.OperationMonitor;
import org.eclipse.swt.SWT;

/**
 * Implements a RAR archive using the command-line version of
 * <code>unrar</code>. The executable is externally called using a Process.
 * <p>
 * The <code>unrar</code> executable is expected in the relative directory
 * "com/rarlab/" below the current working directory. The archive can be a
 * single file or a multi-volume file. Writing-based operations such as adding
 * and deleting files are not supported.
 * <p>
 * The listing is parsed after skipping its header lines. Each entry takes
 * three lines: the first holds the path, the second holds the size, packed
 * size, ratio, date, time, attributes, CRC-32 and further fields. A line
 * starting with "-----" ends the list of entries.
 */
public class RarArchive extends ArchiveAdapter implements IArchive {

	private String						unrar;
	private String						filename					= null;
	private Collection<RarArchiveEntry>	contents					= new LinkedList<RarArchiveEntry>();
	private int							count						= 0;

	/**
	 * Create a new RAR archiver using the system-specific executable.
	 */
	public RarArchive() {

		if (SWT.getPlatform().equals("win32")) {
			unrar = System.getProperty("user.dir") + File.separator + "com"
					+ File.separator + "rarlab" + File.separator + "unrar.exe";
		} else {
			unrar = System.getProperty("user.dir") + File.separator + "com"
					+ File.separator + "rarlab" + File.separator + "unrar";
		}
	}

	@Override
	public void create(String filename) throws Exception {
		ArchiveEvent event = new ArchiveEvent();
		event.caller = "create";
		notifyListener(ArchiveEvents.INVALID_FEATURE, event);
	}

	/**
	 * Open the RAR archive and parse the contents.
	 */
	@Override
	public void open(String filename) throws Exception {
		// Check if filename exists and is valid
		if (!new File(filename).exists()) {
			throw new FileNotFoundException();
		}

		this.filename = filename;

		// If not a multi-portion, open normally
		// Must check if portions of *.r00 or *.part01
		if (!(new File2(filename.substring(0, filename.length() - 3)
				+ "r00").exists())
				&& !Pattern.matches(".part0*1",
						new File2(filename).getExtension(1))) {
			ProcessBuilder processBuilder = new ProcessBuilder(unrar, "vt",
					filename);
			Process process = processBuilder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			for (int i = 0, n = 9; i < n; i++)
				reader.readLine();

			RarArchiveEntry entry = null;
			String[] lines = new String[3];
			String buffer = null;

			while ((buffer = reader.readLine()) != null
					&& !buffer.startsWith("-----")) {

				lines[0] = buffer;
				lines[1] = reader.readLine();
				lines[2] = reader.readLine();

				entry = parseEntry(lines);
				// Unsupported entry type
				if (entry == null)
					continue;
				contents.add(entry);
				count++;
			}
			reader.close();
			process.waitFor();
			// open multi-portion format
		} else {
			ProcessBuilder processBuilder = new ProcessBuilder(unrar, "vt",
					"-v", filename);
			Process process = processBuilder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			for (int i = 0, n = 9; i < n; i++)
				reader.readLine();

			RarArchiveEntry entry = null;
			RarArchiveEntry lastEntry = null;
			String[] lines = new String[3];
			String buffer = null;

			while ((buffer = reader.readLine()) != null) {
				// Skip the footer of one volume and the header of the next
				if (buffer.startsWith("-----")) {
					while ((buffer = reader.readLine()) != null
							&& (buffer.length() <= 0 || !buffer
									.startsWith("-----"))) {
					}
					if (buffer != null)
						buffer = reader.readLine();
					if (buffer == null)
						break;
				}

				lines[0] = buffer;
				lines[1] = reader.readLine();
				lines[2] = reader.readLine();

				entry = parseEntry(lines);

				if (entry == null)
					continue;

				// Entry continued from the previous volume
				if (lastEntry != null
						&& entry.getPath().equals(lastEntry.getPath())) {

					lastEntry.setCompressedSize(lastEntry.getCompressedSize()
							+ entry.getCompressedSize());

					lastEntry.setRatio();
					// New entry
				} else {

					lastEntry = entry;

					contents.add(entry);
					count++;
				}
			}
			reader.close();
			process.waitFor();
		}
	}

	@Override
	public void add(String[] filenames, String[] labels,
			OperationMonitor monitor) throws Exception {
		monitor.done();

		ArchiveEvent event = new ArchiveEvent();
		event.caller = "add";
		notifyListener(ArchiveEvents.INVALID_FEATURE, event);
	}

	@Override
	public void delete(String[] labels, OperationMonitor monitor)
			throws Exception {
		monitor.done();

		ArchiveEvent event = new ArchiveEvent();
		event.caller = "delete";
		notifyListener(ArchiveEvents.INVALID_FEATURE, event);
	}

	/**
	 * Extract the entries from the RAR archive through the temporary directory
	 * to the destination. Also, notifies the listener if the file already
	 * exists in the destination.
	 */
	@Override
	public void extract(String[] filenames, String[] labels,
			String destination, OperationMonitor monitor) throws Exception {

		if (filename == null)
			throw new Exception("Must open archive first.");

		monitor.setIndeterminate(true);
		monitor.setArchiveName(new File(filename).getName());
		monitor.setArchiveLength(labels.length);

		File2 tempDir = new File2(File2
				.getTempDir(), "LorroDor");

		for (int i = 0, n = labels.length; i < n; i++) {
			File2 destFile = new File2(destination
					+ File.separator + filenames[i]);

			if (!isWithin(new File(destination + File.separator), destFile)) {
				throw new Exception("Entry lies outside the destination: "
						+ labels[i]);
			}

			if (destFile.exists()) {
				if (getArchiveListener() != null) {

					ArchiveEvent event = new ArchiveEvent();
					event.caller = "extract";
					event.filename = destFile.getPath();
					event.doit = true;

					notifyListener(ArchiveEvents.FILE_EXISTS, event);

					if (!event.doit) {
						monitor.incrementArchiveCount();
						continue;
					}
				}
			} else
				new File(destFile.getParent()).mkdirs();

			// Make sure the temporary directory exists, then remove any
			// leftover file of the same name
			File2 tempFile = new File2(tempDir.getPath()
					+ File.separator + new File(labels[i]).getName());
			tempFile.mkdirs();

			if (tempFile.exists() && !tempFile.delete()) {
				throw new Exception("Could not delete a temporary file.");
			}

			monitor.start(new File(labels[i]).getName(), 0);

			Process process;
			if (SWT.getPlatform().equals("win32")) {

				ProcessBuilder processBuilder = new ProcessBuilder(unrar, "e",
						"\"" + filename + "\"", labels[i], tempDir.getPath());
				process = processBuilder.start();
			} else {
				process = new ProcessBuilder(unrar, "e", filename, labels[i],
						tempDir.getPath()).start();
			}
			// Wait until unrar has written the temporary file. Its input is
			// closed, so a question it asks cannot hold up the wait.
			process.getOutputStream().close();
			process.waitFor();
			if (!tempFile.exists()) {
				throw new Exception("Could not extract " + labels[i] + ".");
			}

			if (destFile.exists() && !destFile.delete()) {
				throw new Exception("Could not delete old archive.");
			}
			if (!tempFile.renameTo(destFile)) {
				throw new Exception("Could not rename temporary file.");
			}
		}
	}

	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	private RarArchiveEntry parseEntry(String[] lines) throws IOException,
			ParseException {

		RarArchiveEntry entry = new RarArchiveEntry();
		entry.setPath(lines[0].trim());

		// Split the details line into its fields
		String[] values = lines[1].trim().split("\\s+", 8);

		// Skip directories
		if (values[5].charAt(1) == 'D')
			return null;

		entry.setSize(Long.valueOf(values[0]));
		entry.setCompressedSize(Long.valueOf(values[1]));
		entry.setRatio();

		DateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH:mm");
		entry.setTime(dateFormat.parse(values[3] + " " + values[4]).getTime());
		entry.setCrc(Long.valueOf(values[6], 16));

		return entry;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public Collection getContents() {
		return Collections.unmodifiableCollection(contents);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public String[] getFilterExtensions() {
		return new String[] { "*.rar" };
	}

	@Override
	public String[] getFilterNames() {
		return new String[] { "RAR Archives (*.rar)" };
	}

	@Override
	public String getFormatName() {
		return "RAR";
	}

	@Override
	public int getFeatures() {
		return ArchiveFeatures.READ_ONLY;
	}

}
