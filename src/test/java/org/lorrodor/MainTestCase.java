/*
 * Base class for the window tests. Before each test it points user.home at a fresh temporary
 * folder and opens a non-blocking Main, and after the test it closes the window unless the test
 * already did. Dialogs are handled by polling: answerDialogs starts a repeating display timer.
 * While a modal dialog's event loop dispatches, that timer finds new visible shells other than the
 * main window and progress dialogs, records their texts and hands each one to a callback. The
 * other helpers look up menu actions and buttons, fire selection events, and build and read files
 * and ZIP archives in the temporary folder.
 */
package org.lorrodor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Opens the window as the program does, with user.home in a temporary folder, and answers the
 * modal dialogs that a test provokes.
 */
public abstract class MainTestCase {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected Main main;

	private boolean polling;

	@Before
	public void openWindow() throws IOException {
		// This is set before Main is built, so the preferences and the saved layout that Main
		// keeps under user.home land in the temporary folder.
		System.setProperty("user.home", temp.newFolder("home").getPath());
		main = newMain();
	}

	@After
	public void closeWindow() {
		// The flag is cleared first, so the polling timer's next tick returns without
		// rescheduling.
		polling = false;
		// A test may already have closed or replaced the window, so only a live shell is closed.
		if (main.getShell() != null && !main.getShell().isDisposed()) main.close();
	}

	protected Main newMain() {
		Main window = new Main();
		// With blocking off, open returns at once instead of running its own event loop, and the
		// test drives the window.
		window.setBlockOnOpen(false);
		window.open();
		return window;
	}

	protected Table table() {
		return main.getViewer().getTable();
	}

	/**
	 * The action of the menu bar whose text starts with the given text.
	 */
	protected IAction action(String text) {
		for (IContributionItem menu : main.getMenuBarManager().getItems()) {
			// Each top-level item is cast to MenuManager, so the menu bar may hold only menus. The
			// first action whose text starts with the prefix is returned, so a prefix must be
			// unique enough to select one action.
			for (IContributionItem item : ((MenuManager) menu).getItems()) {
				if (item instanceof ActionContributionItem &&
					((ActionContributionItem) item).getAction().getText().startsWith(text)) {
					return ((ActionContributionItem) item).getAction();
				}
			}
		}
		throw new AssertionError("no action " + text);
	}

	/**
	 * From now on, every dialog that opens has its texts recorded and is then answered; the
	 * default answer closes it.
	 */
	protected List<String> answerDialogs(Consumer<Shell> answer) {
		List<String> texts = new ArrayList<String>();
		// Shells already handled are remembered, so a dialog that stays open over several ticks is
		// recorded and answered only once.
		Set<Shell> seen = new HashSet<Shell>();
		Display display = Display.getDefault();
		polling = true;
		display.timerExec(50, new Runnable() {
			public void run() {
				if (!polling) return;
				for (Shell shell : display.getShells()) {
					// Progress dialogs are passed over and left to finish on their own; seen.add
					// returns false for a shell handled earlier.
					if (shell != main.getShell() && shell.isVisible() && seen.add(shell) &&
						!(shell.getData() instanceof ProgressMonitorDialog)) {
						// The record is the shell title, then each non-empty label text and
						// '<image>' for each label with an image, one per line; tests match it
						// with startsWith, endsWith or contains.
						StringBuilder text = new StringBuilder(shell.getText());
						collect(shell, text);
						texts.add(text.toString());
						answer.accept(shell);
					}
				}
				// The timer reschedules itself every 50 ms, but it fires only while some event
				// loop, such as a modal dialog's, is dispatching.
				display.timerExec(50, this);
			}
		});
		return texts;
	}

	protected List<String> closeDialogs() {
		return answerDialogs(Shell::close);
	}

	private static void collect(Composite composite, StringBuilder text) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label) {
				// Labels are read in child order, depth first, so the recorded text follows the
				// dialog's layout order.
				if (!((Label) control).getText().isEmpty()) text.append('\n').append(((Label) control).getText());
				if (((Label) control).getImage() != null) text.append("\n<image>");
			}
			if (control instanceof Composite) collect((Composite) control, text);
		}
	}

	/**
	 * The first button below the composite whose text or data is the given key.
	 */
	protected static Button button(Composite composite, Object key) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Button &&
				(((Button) control).getText().equals(key) || key.equals(control.getData()))) {
				return (Button) control;
			}
			// The search is depth first, so a button inside an earlier child composite wins over a
			// later sibling.
			Button button = control instanceof Composite ? button((Composite) control, key) : null;
			if (button != null) return button;
		}
		return null;
	}

	protected static void press(Button button) {
		// This fires the Selection listeners directly, without a real click, and leaves the
		// button's own selection state unchanged.
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * A real RAR archive of ../shared/fixtures/rar/.
	 */
	protected static String fixture(String name) throws IOException {
		// The path is resolved against the basedir system property that the test runner sets; the
		// canonical form removes the '..'.
		return new File(System.getProperty("basedir"), "../shared/fixtures/rar/" + name).getCanonicalPath();
	}

	protected File file(String name, String content) throws IOException {
		File file = new File(temp.getRoot(), name);
		// Parent folders are created, so names like 'files/one.txt' work.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * A ZIP archive of the given entry names and contents, name after name; a name ending in "/"
	 * is a folder entry and takes no content.
	 */
	protected File zip(String name, String... entries) throws IOException {
		File file = new File(temp.getRoot(), name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (int i = 0; i < entries.length; i++) {
				out.putNextEntry(new ZipEntry(entries[i]));
				// The pre-increment takes the next argument as the content, so arguments alternate
				// between name and content, except that a folder name takes none. For example,
				// ("docs/", "docs/a", "1") gives the folder 'docs/' and the file 'docs/a' holding
				// "1".
				if (!entries[i].endsWith("/")) out.write(entries[++i].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return file;
	}

	/**
	 * The entries of a ZIP archive: name to content, in name order.
	 */
	protected static Map<String, String> entries(File file) throws IOException {
		// A TreeMap keeps the names sorted, so toString gives a stable '{a=..., b=...}' string
		// that tests compare.
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipFile zip = new ZipFile(file)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	protected static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	protected List<String> rows(int column) {
		List<String> rows = new ArrayList<String>();
		// This reads the shown text of one column for every row, in table order.
		for (int i = 0; i < table().getItemCount(); i++) rows.add(table().getItem(i).getText(column));
		return rows;
	}
}
