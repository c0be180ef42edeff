package org.lorrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.lorrodor.archive.IArchiveEntry;
import org.junit.Test;

/**
 * The RAR jobs, through the unrar stand-in in stubs/ (the tests' working folder), on the real
 * archives in ../shared/fixtures/rar/.
 */
public class RarJobsTest extends MainTestCase {
	@Test
	public void openListsTheFilesOfARarArchive() throws Exception {
		main.openArchive(fixture("test_read_format_rar.rar"));

		assertEquals(Arrays.asList("test.txt", "testlink", "test.txt"), rows(0));
		assertEquals(Arrays.asList("", "", "testdir" + File.separator), rows(7));
		assertEquals(Arrays.asList("20", "bec8a242"), Arrays.asList(table().getItem(0).getText(3), table().getItem(0).getText(6)));
		assertEquals("LorroDor - test_read_format_rar.rar", main.getShell().getText());
	}

	@Test
	public void openListsAMultiVolumeSetByItsFirstPart() throws Exception {
		main.openArchive(fixture("test_read_format_rar_multivolume.part0001.rar"));

		Map<String, Long> packed = new HashMap<String, Long>();
		for (Object entry : main.getArchive().getContents()) {
			packed.put(((IArchiveEntry) entry).getPath(), ((IArchiveEntry) entry).getCompressedSize());
		}
		assertEquals(5, main.getArchive().getCount());
		// Entries split over volumes are listed once, with the packed sizes of their parts added.
		assertEquals(Long.valueOf(176602), packed.get("ppmd_lzss_conversion_test.txt"));
		assertEquals(Long.valueOf(5874), packed.get("LibarchiveAddingTest.html"));
		assertEquals(Long.valueOf(33), packed.get("testdir/test.txt"));
	}

	@Test
	public void extractWritesTheEntryWithOrWithoutItsPath() throws Exception {
		main.openArchive(fixture("test_read_format_rar.rar"));
		File withPath = temp.newFolder("with");
		File withoutPath = temp.newFolder("without");

		main.extractFile(new String[] { "testdir/test.txt" }, new String[] { "testdir/test.txt" }, withPath.getPath());
		main.extractFile(new String[] { "test.txt" }, new String[] { "testdir/test.txt" }, withoutPath.getPath());

		assertEquals("test text document\r\n", read(new File(withPath, "testdir/test.txt")));
		assertEquals(Arrays.asList("test.txt"), Arrays.asList(withoutPath.list()));
		assertEquals("test text document\r\n", read(new File(withoutPath, "test.txt")));
	}

	@Test
	public void openRarArchiveIsReadOnly() throws Exception {
		main.openArchive(fixture("test_read_format_rar.rar"));

		for (String text : new String[] { "&New", "&Add Files", "&Add Folder", "&Delete" }) {
			assertFalse(text, action(text).isEnabled());
		}
		assertTrue(action("E&xtract").isEnabled());
		assertTrue(action("&Close").isEnabled());
	}
}
