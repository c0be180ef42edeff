package org.lorrodor;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * Main.main with an archive as first argument: the window starts with it open. Its own class,
 * since run() disposes the display when the window closes.
 */
public class LaunchTest extends MainTestCase {
	private List<String> names;
	private String title;

	@Test
	public void startOpensTheArchiveGivenAsArgument() throws Exception {
		String archive = zip("start.zip", "first.txt", "1", "second.txt", "2").getPath();
		Display.getDefault().timerExec(500, () -> {
			main = Main.getApplication();
			names = rows(0);
			title = main.getShell().getText();
			main.getShell().close();
		});

		Main.main(new String[] { archive });

		assertEquals(Arrays.asList("first.txt", "second.txt"), names);
		assertEquals("LorroDor - start.zip", title);
	}
}
