/*
 * Drives Main's RAR handling on real archives found by fixture: listing, listing a multi-volume
 * set, extracting with and without paths, extracting from a path with spaces, and the read-only
 * state of the actions. One test also builds a minimal single-file archive byte by byte, so that
 * it can be opened under both a plain name and a '.part1.rar' name.
 */
package org.lorrodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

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
		// Column 7 shows the folder part with a trailing separator and is empty for top-level
		// entries, which tells apart the two rows named test.txt; column 3 shows the size and
		// column 6 the CRC in hex.
		assertEquals(Arrays.asList("", "", "testdir" + File.separator), rows(7));
		assertEquals(Arrays.asList("20", "bec8a242"), Arrays.asList(table().getItem(0).getText(3), table().getItem(0).getText(6)));
		assertEquals("LorroDor - test_read_format_rar.rar", main.getShell().getText());
	}

	@Test
	public void openListsAMultiVolumeSetByItsFirstPart() throws Exception {
		main.openArchive(fixture("test_read_format_rar_multivolume.part0001.rar"));

		Map<String, Long> packed = new HashMap<String, Long>();
		// The map is keyed by the entry's archive path, which uses '/' whatever the platform.
		for (Object entry : main.getArchive().getContents()) {
			packed.put(((IArchiveEntry) entry).getPath(), ((IArchiveEntry) entry).getCompressedSize());
		}
		// Five entries come from the whole set, so opening the first volume lists the entries
		// stored in the later volumes too.
		assertEquals(5, main.getArchive().getCount());
		// Entries split over volumes are listed once, with the packed sizes of their parts added.
		assertEquals(Long.valueOf(176602), packed.get("ppmd_lzss_conversion_test.txt"));
		assertEquals(Long.valueOf(5874), packed.get("LibarchiveAddingTest.html"));
		assertEquals(Long.valueOf(33), packed.get("testdir/test.txt"));
	}

	@Test
	public void openListsAnEntryWithAShortNameInOneOrAllVolumes() throws Exception {
		File archive = rar("short.rar", "a", "hi");
		// Polling starts before the opens, so any error dialog would be recorded; the last
		// assertion expects none.
		List<String> dialogs = closeDialogs();

		main.openArchive(archive.getPath());
		assertEquals(Arrays.asList("a"), rows(0));
		main.closeArchive();
		// The same bytes under a '.part1.rar' name are opened as a volume name and must still list
		// the single entry.
		main.openArchive(Files.copy(archive.toPath(), new File(temp.getRoot(), "short.part1.rar").toPath()).toString());

		assertEquals(Arrays.asList("a"), rows(0));
		assertEquals(Arrays.asList(), dialogs);
	}

	/**
	 * A RAR archive that stores one file, laid out as RAR 2.9 writes it: the marker, the main
	 * header, the file header with the data, and the end header.
	 */
	private File rar(String name, String entry, String content) throws IOException {
		byte[] data = content.getBytes(StandardCharsets.UTF_8);
		CRC32 crc = new CRC32();
		crc.update(data);
		// The buffer is exactly 30 fixed bytes plus the ASCII name, so array() returns the header
		// body with no slack; the content's CRC-32 and the name length, as a short, are written
		// into it.
		ByteBuffer file = ByteBuffer.allocate(30 + entry.length()).order(ByteOrder.LITTLE_ENDIAN)
			.put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + entry.length()))
			.putInt(data.length).putInt(data.length).put((byte) 3).putInt((int) crc.getValue())
			.putInt(0x5A8F6B00).put((byte) 20).put((byte) 0x30).putShort((short) entry.length())
			.putInt(0x81A40000).put(entry.getBytes(StandardCharsets.US_ASCII));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This opening signature is written as it is, not through header(), so it carries no CRC
		// prefix.
		out.write(new byte[] { 'R', 'a', 'r', '!', 0x1a, 7, 0 });
		header(out, new byte[] { 0x73, 0, 0, 13, 0, 0, 0, 0, 0, 0, 0 });
		header(out, file.array());
		// The raw content bytes follow the file header directly.
		out.write(data);
		header(out, new byte[] { 0x7b, 0, 0x40, 7, 0 });
		File archive = new File(temp.getRoot(), name);
		Files.write(archive.toPath(), out.toByteArray());
		return archive;
	}

	/**
	 * Writes a header: the low 16 bits of its body's CRC-32, then the body.
	 */
	private static void header(ByteArrayOutputStream out, byte[] body) {
		CRC32 crc = new CRC32();
		crc.update(body);
		// write(int) keeps only the low 8 bits, so these two calls write the CRC's lowest byte and
		// then its second byte, low byte first. The cast is applied before the shift, and the
		// shift still yields bits 8 to 15.
		out.write((int) crc.getValue());
		out.write((int) crc.getValue() >> 8);
		out.write(body, 0, body.length);
	}

	@Test
	public void extractWritesTheEntryWithOrWithoutItsPath() throws Exception {
		main.openArchive(fixture("test_read_format_rar.rar"));
		File withPath = temp.newFolder("with");
		File withoutPath = temp.newFolder("without");

		// The first array gives the output name relative to the folder and the second gives the
		// entry in the archive. Keeping 'testdir/test.txt' recreates the folder, while 'test.txt'
		// writes the file directly into the target folder.
		main.extractFile(new String[] { "testdir/test.txt" }, new String[] { "testdir/test.txt" }, withPath.getPath());
		main.extractFile(new String[] { "test.txt" }, new String[] { "testdir/test.txt" }, withoutPath.getPath());

		assertEquals("test text document\r\n", read(new File(withPath, "testdir/test.txt")));
		assertEquals(Arrays.asList("test.txt"), Arrays.asList(withoutPath.list()));
		assertEquals("test text document\r\n", read(new File(withoutPath, "test.txt")));
	}

	@Test
	public void extractFromAnArchiveWhosePathHasSpaces() throws Exception {
		// Both the folder name and the file name contain spaces; the empty dialog list shows that
		// the extraction reported no error.
		File archive = new File(temp.newFolder("my archives"), "test read.rar");
		Files.copy(new File(fixture("test_read_format_rar.rar")).toPath(), archive.toPath());
		main.openArchive(archive.getPath());
		File out = temp.newFolder("out");
		List<String> dialogs = closeDialogs();

		main.extractFile(new String[] { "test.txt" }, new String[] { "test.txt" }, out.getPath());

		assertEquals(Arrays.asList(), dialogs);
		assertEquals("test text document\r\n", read(new File(out, "test.txt")));
	}

	@Test
	public void openRarArchiveIsReadOnly() throws Exception {
		main.openArchive(fixture("test_read_format_rar.rar"));

		// The actions that would change the archive are disabled for RAR, while Extract and Close
		// stay enabled.
		for (String text : new String[] { "&New", "&Add Files", "&Add Folder", "&Delete" }) {
			assertFalse(text, action(text).isEnabled());
		}
		assertTrue(action("E&xtract").isEnabled());
		assertTrue(action("&Close").isEnabled());
	}
}
