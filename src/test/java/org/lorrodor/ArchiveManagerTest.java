/*
 * Registers the ZIP and RAR classes on an ArchiveManager and checks what it derives from their
 * registration order: the format names, the file dialog filter patterns, the numeric ids, and the
 * class created for an extension, including the error for an unregistered one.
 */
package org.lorrodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.lorrodor.archive.ArchiveManager;
import org.lorrodor.archive.RarArchive;
import org.lorrodor.archive.ZipArchive;
import org.junit.Test;

/**
 * The formats registered as Main registers them: the mode ids and the class chosen by extension.
 */
public class ArchiveManagerTest {
	@Test
	public void extensionChoosesTheFormatAndItsMode() throws Exception {
		ArchiveManager manager = new ArchiveManager();
		manager.add(ZipArchive.class);
		manager.add(RarArchive.class);

		assertArrayEquals(new String[] { "ZIP", "RAR" }, manager.getSupportedFormatNames());
		// The first filter joins the registered patterns with ';', then one pattern follows per
		// format in registration order.
		assertArrayEquals(new String[] { "*.zip;*.rar", "*.zip", "*.rar" }, manager.getSupportedFilterExtensions());
		assertEquals(0, manager.getId(".zip"));
		// Upper-case '.RAR' still maps to id 1, and an unregistered extension gives -1 rather than
		// an exception.
		assertEquals(1, manager.getId(".RAR"));
		assertEquals(-1, manager.getId(".xyz"));
		assertTrue(manager.getInstance(".zip") instanceof ZipArchive);
		assertTrue(manager.getInstance(".rar") instanceof RarArchive);
		try {
			manager.getInstance(".xyz");
			throw new AssertionError("no exception");
		} catch (Exception e) {
			assertEquals("Format not supported.", e.getMessage());
		}
	}
}
