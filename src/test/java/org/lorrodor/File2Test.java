/*
 * Checks File2's path helpers on paths built with the platform separator: abbreviating to a level
 * count, splitting into levels, finding an extension while skipping later ones, and listing the
 * files below a folder.
 */
package org.lorrodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The path rules that the dialogs' messages, the type column and the folder adding rest on.
 */
public class File2Test {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Joining with File.separator lets the same expectations hold on any platform.
	 */
	private static String path(String... levels) {
		return String.join(File.separator, levels);
	}

	@Test
	public void abbreviatePathShortensOnlyLongPaths() {
		// Five levels with a limit of 4 keep the first two levels, an ellipsis and the last level;
		// four levels already fit and come back unchanged.
		assertEquals(path("a", "b", "...", "f.txt"), new File2(path("a", "b", "c", "d", "f.txt")).abbreviatePath(4));
		assertEquals(path("a", "b", "c", "f.txt"), new File2(path("a", "b", "c", "f.txt")).abbreviatePath(4));
		assertEquals(path("a", "b", "c", "d", "f.txt"), new File2(path("a", "b", "c", "d", "f.txt")).abbreviatePath(3));
	}

	@Test
	public void getLevelNameSplitsAtTheSeparators() {
		File2 file = new File2(path("a", "b", "c"));
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(file.getLevelName(0), file.getLevelName(1), file.getLevelName(2)));
		assertNull(file.getLevelName(3));
		// A leading separator makes level 0 the empty string in front of it.
		assertEquals("", new File2(File.separator + "x").getLevelName(0));
		assertNull(new File2("x").getLevelName(1));
	}

	@Test
	public void getExtensionSkipsTheGivenNumberOfExtensions() {
		// Index 0 is the last extension and each higher index skips one more, so 'a.tar.gz' gives
		// '.gz' then '.tar'; a name with no dot gives the empty string.
		assertEquals(".gz", new File2("a.tar.gz").getExtension(0));
		assertEquals(".tar", new File2("a.tar.gz").getExtension(1));
		assertEquals("", new File2("README").getExtension(1));
		assertEquals("", new File2("README").getExtension());
	}

	@Test
	public void listRecursiveListsOnlyFilesBelowTheFolder() throws Exception {
		File folder = temp.newFolder("f");
		new File(folder, "sub/deeper").mkdirs();
		new File(folder, "empty").mkdirs();
		new File(folder, "a.txt").createNewFile();
		new File(folder, "sub/deeper/b.txt").createNewFile();

		String[] files = new File2(folder).listRecursive();
		Arrays.sort(files);

		// Only files appear, with paths that start with the folder's path; 'sub', 'sub/deeper' and
		// 'empty' are not listed themselves.
		assertArrayEquals(new String[] { folder + File.separator + "a.txt", path(folder.getPath(), "sub", "deeper", "b.txt") }, files);
		// A plain file gives null rather than an empty array, while an empty folder gives zero
		// entries.
		assertNull(new File2(new File(folder, "a.txt")).listRecursive());
		assertEquals(0, new File2(new File(folder, "empty")).listRecursive().length);
	}
}
