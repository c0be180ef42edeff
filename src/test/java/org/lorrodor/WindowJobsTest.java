/*
 * Exercises Main's window-level behaviour on the live window from the base class. It covers the
 * selection commands, the ZIP and RAR mode actions and how an open archive locks them, column
 * sorting, the preferences and about dialogs, the progress dialog after a cancel, the layout kept
 * across a new window, and drag and drop. Drag and drop events are built through reflection,
 * because SWT's listeners take its package-private event type.
 */
package org.lorrodor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.lorrodor.dialog.ProgressDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.Test;

/**
 * The jobs of the window itself: selection, mode, sorting, preferences, about, drag and drop, and
 * the layout that closing the window saves.
 */
public class WindowJobsTest extends MainTestCase {
	@Test
	public void selectAllAndInvertSelection() throws Exception {
		main.openArchive(zip("select.zip", "a", "1", "b", "2", "c", "3").getPath());

		main.runSelectAllAction();
		assertEquals(3, table().getSelectionCount());
		table().setSelection(0);
		// With only row 0 selected, inverting leaves exactly rows 1 and 2 selected.
		main.runInvertSelection();

		assertArrayEquals(new int[] { 1, 2 }, table().getSelectionIndices());
	}

	@Test
	public void modeDecidesTheActionsAndIsLockedWhileAnArchiveIsOpen() throws Exception {
		assertTrue(action("&New").isEnabled());
		// The window starts in ZIP mode with New enabled; RAR mode disables New, while Open stays
		// enabled in both modes.
		action("RAR").run();
		assertFalse(action("&New").isEnabled());
		assertTrue(action("&Open").isEnabled());
		action("ZIP").run();
		assertTrue(action("&New").isEnabled());

		main.openArchive(zip("mode.zip", "a", "1").getPath());
		// While an archive is open, both mode actions are disabled and the archive's own actions
		// are enabled; closing the archive makes the mode choice available again and disables
		// Extract.
		assertFalse(action("ZIP").isEnabled());
		assertFalse(action("RAR").isEnabled());
		for (String text : new String[] { "&Close", "&Add Files", "&Add Folder", "&Delete", "E&xtract", "Select &All" }) {
			assertTrue(text, action(text).isEnabled());
		}

		main.closeArchive();
		assertTrue(action("RAR").isEnabled());
		assertFalse(action("E&xtract").isEnabled());
	}

	@Test
	public void closingADroppedRarArchiveKeepsItsMode() throws Exception {
		// A dropped RAR file opens even though the window was in ZIP mode; after closing, RAR
		// stays checked and New stays disabled.
		drop(fixture("test_read_format_rar.rar"));
		assertEquals(3, table().getItemCount());

		main.closeArchive();

		assertTrue(action("RAR").isChecked());
		assertFalse(action("&New").isEnabled());
		action("ZIP").run();
		assertTrue(action("&New").isEnabled());
	}

	@Test
	public void columnHeaderSortsAndASecondClickReverses() throws Exception {
		// The contents have lengths 3, 10 and 1, so size order differs from name order.
		main.openArchive(zip("sort.zip", "b.txt", "333", "a.txt", "1010101010", "c.txt", "1").getPath());

		click(Main.Column.NAME);
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), rows(0));
		click(Main.Column.NAME);
		assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), rows(0));
		// After the reversed name sort, the first click on SIZE gives c (1), b (3), a (10), so a
		// newly chosen column sorts ascending; the second click reverses this to a, b, c.
		click(Main.Column.SIZE);
		assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), rows(0));
		click(Main.Column.SIZE);
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), rows(0));
	}

	private void click(int column) {
		// This fires the column's Selection listeners, as a header click would.
		table().getColumn(column).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void preferencesOkStoresTheValuesInTheFile() throws Exception {
		assertTrue(main.getPreferences().getBoolean("Extract.UsePath"));
		// The answer unticks the checkbox found by its label and presses the OK button, found by
		// the IDialogConstants id stored as its data.
		List<String> dialogs = answerDialogs(shell -> {
			button(shell, "Use Path Information").setSelection(false);
			press(button(shell, IDialogConstants.OK_ID));
		});

		main.runPreferencesAction();

		assertEquals(1, dialogs.size());
		Properties stored = new Properties();
		// The values are stored in Properties format in .lorrodor/preferences.txt under the
		// user.home that the base class set.
		try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".lorrodor/preferences.txt"))) {
			stored.load(in);
		}
		assertEquals("false", stored.getProperty("Extract.UsePath"));
		assertFalse(main.getPreferences().getBoolean("Extract.UsePath"));
	}

	@Test
	public void aboutShowsImageNameAndVersion() {
		// Pressing the dialog's OK button closes the shell, which ends the about dialog's event
		// loop so that runAboutAction returns.
		List<String> dialogs = answerDialogs(shell -> press(button(shell, "OK")));

		main.runAboutAction();

		assertEquals(1, dialogs.size());
		// The recorded text is the title, then '<image>' for the image label, then the message
		// lines, in the order collect walks the labels.
		assertTrue(dialogs.get(0), dialogs.get(0).startsWith("About LorroDor...\n<image>\nLorroDor 0.10.0\nCopyright"));
	}

	@Test
	public void progressDialogTakesProgressAfterItsCancel() {
		ProgressDialog dialog = new ProgressDialog(main.getShell());
		// The polling timer presses Cancel once the dialog is visible.
		List<String> dialogs = answerDialogs(shell -> press(button(shell, "Cancel")));

		dialog.open();
		// Events are dispatched until the timer has recorded the dialog and pressed its Cancel.
		while (dialogs.isEmpty()) {
			if (!Display.getDefault().readAndDispatch()) Display.getDefault().sleep();
		}
		// Progress and message updates made after the cancel must complete without throwing; that
		// is the only thing this test checks.
		dialog.setMainWorked(50);
		dialog.setSubWorked(50);
		dialog.setMainMessage("later");
	}

	@Test
	public void closingTheWindowSavesItsLayoutForTheNextStart() {
		table().getColumn(Main.Column.MODIFIED).setWidth(123);
		table().getColumn(Main.Column.PATH).setWidth(77);
		main.getShell().setSize(640, 480);

		main.getShell().close();
		// Closing the shell stores the column widths and the shell size, and a new Main reads them
		// back.
		main = newMain();

		assertEquals(123, table().getColumn(Main.Column.MODIFIED).getWidth());
		assertEquals(77, table().getColumn(Main.Column.PATH).getWidth());
		assertEquals(new Point(640, 480), main.getShell().getSize());
	}

	@Test
	public void droppedArchiveOpensAndDroppedFilesAreAdded() throws Exception {
		File archive = zip("drop.zip", "in.txt", "x");

		drop(archive.getPath());
		assertEquals(Arrays.asList("in.txt"), rows(0));
		// While an archive is open, dropped plain files are added to it under their bare names, as
		// the archive on disk shows.
		drop(file("files/one.txt", "1").getPath(), file("files/two.txt", "2").getPath());

		assertEquals("{in.txt=x, one.txt=1, two.txt=2}", entries(archive).toString());
		assertEquals(3, table().getItemCount());
	}

	@Test
	public void dragIsRefusedOutsideWin32() throws Exception {
		// The event goes straight to the DragSource that the table keeps under
		// DND.DRAG_SOURCE_KEY; a cleared doit means the drag was refused.
		Event event = dndEvent();
		((DragSource) table().getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragStart, event);

		assertFalse(event.doit);
	}

	private void drop(String... paths) throws Exception {
		Event event = dndEvent();
		event.data = paths;
		// dataType is set through reflection to the first file transfer type, so that the drop
		// listener treats data as file paths.
		java.lang.reflect.Field dataType = event.getClass().getField("dataType");
		dataType.setAccessible(true);
		dataType.set(event, FileTransfer.getInstance().getSupportedTypes()[0]);
		((DropTarget) table().getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.Drop, event);
	}

	/**
	 * SWT's drag and drop listeners take only its package-private DNDEvent.
	 */
	private static Event dndEvent() throws Exception {
		// The constructor is made accessible because it cannot be reached from outside SWT's
		// package; the instance is used as a plain Event.
		java.lang.reflect.Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		constructor.setAccessible(true);
		return (Event) constructor.newInstance();
	}
}
