/*
 * Drives Main's ZIP operations by calling the methods that run after its file and folder dialogs,
 * on archives that the base class builds and reads. Tests check both the window (rows, title,
 * context) and the archive on disk. closeDialogs records any error or confirm dialog and closes
 * it, so a test can assert its message or that none appeared.
 */
package org.lorrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.lorrodor.archive.ZipArchive;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.junit.Assume;
import org.junit.Test;

/**
 * The ZIP jobs, driven through Main after its file and folder dialogs: new, open, close, add,
 * delete and extract.
 */
public class ZipJobsTest extends MainTestCase {
	@Test
	public void openListsEachFileWithItsLabels() throws Exception {
		// 'docs/' is a folder entry with no content, so the table shows only the two files.
		File archive = zip("list.zip", "top.txt", "hello", "docs/", "docs/inner.txt", "12345");

		main.openArchive(archive.getPath());

		CRC32 crc = new CRC32();
		crc.update("12345".getBytes());
		assertEquals(Arrays.asList("top.txt", "inner.txt"), rows(0));
		// For docs/inner.txt, column 3 holds the size 5 and column 6 the CRC in lower-case hex
		// from Long.toHexString. Column 7 holds the folder 'docs' plus the separator.
		assertEquals(Arrays.asList("5", Long.toHexString(crc.getValue()), "docs" + File.separator),
			Arrays.asList(table().getItem(1).getText(3), table().getItem(1).getText(6), table().getItem(1).getText(7)));
		// A top-level entry shows an empty path column.
		assertEquals("", table().getItem(0).getText(7));
		assertEquals("LorroDor - list.zip", main.getShell().getText());
	}

	@Test
	public void openReportsMissingFileAndUnknownFormat() throws Exception {
		List<String> dialogs = closeDialogs();

		// Both failures are reported in a dialog rather than thrown. The first dialog names the
		// path that does not exist; the second ends with the reason from ArchiveManager, since
		// '.xyz' has no registered format.
		main.openArchive(new File(temp.getRoot(), "missing.zip").getPath());
		main.openArchive(file("notes.xyz", "text").getPath());

		assertEquals(2, dialogs.size());
		assertTrue(dialogs.get(0), dialogs.get(0).endsWith("missing.zip' does not exist."));
		assertTrue(dialogs.get(1), dialogs.get(1).endsWith("Reason:\nFormat not supported."));
		// Neither failure leaves an archive open.
		assertEquals(Main.Context.CLOSED, main.getContext());
	}

	@Test
	public void aFailedOpenLeavesTheShownArchiveInUse() throws Exception {
		File archive = zip("kept.zip", "a.txt", "a");
		main.openArchive(archive.getPath());
		List<String> dialogs = closeDialogs();

		// A file named '.zip' without ZIP content fails to open, yet the following addFiles still
		// writes to kept.zip and the title keeps its name.
		main.openArchive(file("damaged.zip", "not a zip").getPath());
		main.addFiles(new String[] { file("b.txt", "b").getPath() }, new String[] { "b.txt" });

		assertEquals(1, dialogs.size());
		assertEquals("{a.txt=a, b.txt=b}", entries(archive).toString());
		assertEquals("LorroDor - kept.zip", main.getShell().getText());
	}

	@Test
	public void createAddsTheExtensionToABareName() throws Exception {
		File bare = new File(temp.getRoot(), "bare");

		// Called on ZipArchive directly: a name without an extension gets '.zip' appended, and
		// nothing is created at the bare path.
		new ZipArchive().create(bare.getPath());

		assertFalse(bare.exists());
		assertTrue(new File(temp.getRoot(), "bare.zip").isFile());
	}

	@Test
	public void newArchiveHoldsTheAddedFilesAndReplacesAnExistingEntry() throws Exception {
		// The warning is turned off so that the second addFiles replaces a.txt without a confirm
		// dialog, which this test does not answer.
		main.getPreferences().setValue("Add.WarnBeforeOverwrite", false);
		File archive = new File(temp.getRoot(), "new.zip");
		main.newArchive(archive.getPath(), true);

		// The first array holds the files on disk and the second their names inside the archive;
		// the 'd/' names place two of them under d.
		main.addFiles(new String[] { file("src/a.txt", "one").getPath(), file("src/d/b.txt", "two").getPath(),
				file("src/d/c.txt", "three").getPath() },
			new String[] { "a.txt", "d/b.txt", "d/c.txt" });
		main.addFiles(new String[] { file("src/a2.txt", "replaced").getPath() }, new String[] { "a.txt" });

		Map<String, String> entries = entries(archive);
		// A 'd/' folder entry appears although only files were added, while the table shows three
		// rows because folder entries are not listed.
		assertEquals(Arrays.asList("a.txt", "d/", "d/b.txt", "d/c.txt"), Arrays.asList(entries.keySet().toArray()));
		assertEquals("replaced", entries.get("a.txt"));
		assertEquals("three", entries.get("d/c.txt"));
		assertEquals(3, table().getItemCount());
		assertEquals(Main.Context.OPENED, main.getContext());
	}

	@Test
	public void newArchiveOverAnExistingFileAsksAndADeclineStaysQuiet() throws Exception {
		File existing = zip("old.zip", "keep.txt", "data");
		File shown = zip("shown.zip", "s.txt", "s");
		main.openArchive(shown.getPath());
		List<String> dialogs = closeDialogs();

		// closeDialogs closes the overwrite question without agreeing. The existing file keeps its
		// single entry, and the later addFiles goes into shown.zip, which is still open.
		main.newArchive(existing.getPath(), true);
		main.addFiles(new String[] { file("n.txt", "n").getPath() }, new String[] { "n.txt" });

		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0), dialogs.get(0).contains("already exists.\n\nDo you want to overwrite this file?"));
		assertEquals("data", entries(existing).get("keep.txt"));
		assertEquals(1, entries(existing).size());
		assertEquals("{n.txt=n, s.txt=s}", entries(shown).toString());
	}

	@Test
	public void addFolderAddsEveryFileBelowIt() throws Exception {
		File folder = temp.newFolder("folder");
		file("folder/x.txt", "x");
		file("folder/sub/deeper/y.txt", "y");
		File archive = new File(temp.getRoot(), "folder.zip");
		main.newArchive(archive.getPath(), true);

		// The labels AddFolderAction builds with relative paths.
		String[] files = new File2(folder.getPath()).listRecursive();
		String[] labels = new String[files.length];
		for (int i = 0; i < files.length; i++) labels[i] = files[i].substring(folder.getPath().length() + 1);
		main.addFiles(files, labels);

		// Only 'sub/deeper/' gets a folder entry, not 'sub/'; the TreeMap puts the keys in sorted
		// order.
		assertEquals(Arrays.asList("sub/deeper/", "sub/deeper/y.txt", "x.txt"), Arrays.asList(entries(archive).keySet().toArray()));
	}

	@Test
	public void addDeleteAndExtractWorkAcrossFileSystems() throws Exception {
		File other = new File("/dev/shm");
		// The test runs only where /dev/shm is a folder on a different file store from the
		// temporary folder, so the archive lives on another file system than the file being added.
		Assume.assumeTrue(other.isDirectory() &&
			!Files.getFileStore(other.toPath()).equals(Files.getFileStore(temp.getRoot().toPath())));
		File folder = Files.createTempDirectory(other.toPath(), "lorrodor").toFile();
		File archive = new File(folder, "far.zip");
		try {
			Files.copy(zip("far.zip", "a.txt", "a", "b.txt", "b").toPath(), archive.toPath());
			main.openArchive(archive.getPath());
			List<String> dialogs = closeDialogs();

			main.addFiles(new String[] { file("c.txt", "c").getPath() }, new String[] { "c.txt" });
			main.deleteFile(new String[] { "a.txt" });
			// The entry is extracted into the archive's own folder on that other file system.
			main.extractFile(new String[] { "b.txt" }, new String[] { "b.txt" }, folder.getPath());

			assertEquals(Arrays.asList(), dialogs);
			assertEquals("{b.txt=b, c.txt=c}", entries(archive).toString());
			assertEquals("b", read(new File(folder, "b.txt")));
		} finally {
			// This folder is outside the TemporaryFolder rule, so it is emptied and removed here;
			// only files are created in it, so a flat delete is enough.
			for (File file : folder.listFiles()) file.delete();
			folder.delete();
		}
	}

	@Test
	public void closeReturnsToTheClosedWindow() throws Exception {
		main.openArchive(zip("close.zip", "a.txt", "a").getPath());

		main.closeArchive();

		assertEquals(0, table().getItemCount());
		assertEquals("LorroDor", main.getShell().getText());
		assertEquals(Main.Context.CLOSED, main.getContext());
	}

	@Test
	public void closeAfterARefusedOpenTakesTheModeOfTheOpenedArchive() throws Exception {
		// RAR mode is chosen before a ZIP is opened. The refused '.txt' open raises the single
		// dialog, and closing afterwards takes ZIP mode from the archive that was open, so New
		// becomes enabled.
		action("RAR").run();
		main.openArchive(zip("two.zip", "a.txt", "a", "b.txt", "b").getPath());
		List<String> dialogs = closeDialogs();

		main.openArchive(file("notes.txt", "text").getPath());
		main.closeArchive();

		assertEquals(1, dialogs.size());
		assertEquals(0, table().getItemCount());
		assertEquals("LorroDor", main.getShell().getText());
		assertTrue(action("&New").isEnabled());
	}

	@Test
	public void deleteKeyRemovesTheSelectionAndRefusesNoneOrAll() throws Exception {
		File archive = zip("delete.zip", "a.txt", "A", "b.txt", "B", "c/d.txt", "D");
		main.openArchive(archive.getPath());
		List<String> dialogs = closeDialogs();

		// With no selection the delete is refused; with every row selected it is refused again.
		// Then rows 0 and 2, a.txt and c/d.txt, are removed through the table's DEL key handler,
		// leaving only b.txt.
		main.runDeleteAction();
		table().selectAll();
		main.runDeleteAction();
		table().setSelection(new int[] { 0, 2 });
		Event key = new Event();
		key.keyCode = SWT.DEL;
		table().notifyListeners(SWT.KeyDown, key);

		assertEquals(2, dialogs.size());
		assertTrue(dialogs.get(0).endsWith("You must make a selection first."));
		assertTrue(dialogs.get(1).endsWith("You may not delete all entries in an archive."));
		assertEquals("{b.txt=B}", entries(archive).toString());
		assertEquals(Arrays.asList("b.txt"), rows(0));
	}

	@Test
	public void extractWritesEntriesWithOrWithoutTheirPaths() throws Exception {
		main.openArchive(zip("extract.zip", "top.txt", "T", "dir/in.txt", "I").getPath());
		File withPath = temp.newFolder("with");
		File withoutPath = temp.newFolder("without");

		// The filenames and labels ExtractAction builds, with Extract.UsePath on and off.
		main.extractFile(new String[] { "top.txt", "dir/in.txt" }, new String[] { "top.txt", "dir/in.txt" }, withPath.getPath());
		// Without paths the output name is the bare 'in.txt', while the entry is still named by
		// its full 'dir/in.txt'.
		main.extractFile(new String[] { "in.txt" }, new String[] { "dir/in.txt" }, withoutPath.getPath());

		assertEquals("T", read(new File(withPath, "top.txt")));
		assertEquals("I", read(new File(withPath, "dir/in.txt")));
		assertEquals(Arrays.asList("in.txt"), Arrays.asList(withoutPath.list()));
		assertEquals("I", read(new File(withoutPath, "in.txt")));
	}

	@Test
	public void extractRefusesAnEntryOutsideTheFolderWithItsReason() throws Exception {
		// '../evil.txt' would resolve to the folder x above out.
		main.openArchive(zip("evil.zip", "ok.txt", "ok", "../evil.txt", "evil").getPath());
		File out = temp.newFolder("x", "out");
		List<String> dialogs = closeDialogs();

		// Both entries are passed in one call, and a single dialog gives the error with the
		// refused entry's path as the reason.
		main.extractFile(new String[] { "ok.txt", "../evil.txt" }, new String[] { "ok.txt", "../evil.txt" }, out.getPath());

		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0), dialogs.get(0).endsWith(
			"An error occurred while trying to extract from the archive.\n\nReason:\nInvalid entry path: ../evil.txt"));
		// No file was written in the folder above out.
		assertFalse(new File(out.getParentFile(), "evil.txt").exists());
	}
}
