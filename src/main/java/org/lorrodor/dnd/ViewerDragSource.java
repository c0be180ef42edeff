/*
 * Hands entries selected in the archive table to a native drag on win32 by extracting them into a
 * temporary directory and passing their file paths. dragStart fetches that directory, or cancels
 * the drag on other platforms. dragSetData may be called many times during one drag and uses the
 * shared count, lastEvent and dropped fields to decide when to extract; each call also fills
 * event.data. dragStart must set tempDir before dragSetData uses it.
 */
package org.lorrodor.dnd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.lorrodor.File2;
import org.lorrodor.Main;
import org.lorrodor.archive.IArchiveEntry;
import org.lorrodor.exception.CancelException;
import org.lorrodor.preference.Preferences;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;

public class ViewerDragSource implements DragSourceListener {

    /**
     * Length of the current run of closely spaced dragSetData calls; reaching 7 counts as the
     * drop.
     */
    private int count = 0;

    private DragSourceEvent lastEvent = null;

    /**
     * Set on the seventh quick call and cleared in the finally block once extraction has been
     * attempted.
     */
    private boolean dropped = false;

    private File2 tempDir = null;

    public void dragStart(final DragSourceEvent event) {
        try {
            if (SWT.getPlatform().equals("win32")) {
                tempDir = File2.getTempDir();
            } else {
                // On other platforms no temporary directory is prepared, so the drag is refused.
                event.doit = false;
            }
        } catch (final IOException e) {
            Main.getApplication().showError(
                    "Could not find temporary directory.", e);
            event.doit = false;
        }
    }

    public void dragSetData(final DragSourceEvent event) {
        if (SWT.getPlatform().equals("win32")) {
            // Count the calls that follow each other within 50 ms; the
            // seventh call in such a row is treated as the actual drop.
            if (lastEvent == null) {
                count++;
            } else if (count == 1 || count == 2 || count == 3) {
                // Calls at times 0, 10, 20, 30, 40, 50 and 60 raise count from 1 to 7. A gap of 50
                // ms or more restarts the run at 1.
                if (event.time - lastEvent.time < 50) {
                    count++;
                } else {
                    count = 1;
                }
            } else if (count > 3 && count < 7) {
                if (event.time - lastEvent.time < 50) {
                    count++;
                } else {
                    count = 1;
                }
            } else if (count == 7) {
                // After a drop, the next call starts a new run.
                count = 1;
            } else {
                count++;
            }

            lastEvent = event;

            if (count == 7) {
                dropped = true;
            }

            System.out.println("count = " + count + ", time = " + event.time);

            // The drag source lies on the window's own table, so its viewer holds the selection.
            final TableViewer viewer = Main.getApplication().getViewer();
            final IStructuredSelection selections = (IStructuredSelection) viewer.getSelection();
            final Preferences preferences = Main.getApplication().getPreferences();
            final boolean DNDDragUsePath = preferences.getBoolean("DND.Drag.UsePath");
            final boolean ExtractWarnBeforeOverwrite = preferences.getBoolean("Extract.WarnBeforeOverwrite");

            // filenames holds the archive paths used for extraction, while filelist holds the
            // matching paths under tempDir that are handed to the drop target.
            final String[] filenames = new String[selections.size()];
            final ArrayList<String> filelist = new ArrayList<String>();

            int i = 0;
            IArchiveEntry entry = null;
            Iterator it = selections.iterator();
            while (it.hasNext()) {
                entry = (IArchiveEntry) it.next();

                // If a single entry resolves outside tempDir, the whole drag is cancelled with no
                // data.
                if (!isInsideTempDir(entry.getPath())) {
                    event.doit = false;
                    event.data = null;
                    return;
                }

                if (DNDDragUsePath) {
                    // Pass only the top-level entry of each path
                    final String filename = tempDir
                            + File.separator
                            + new File2(entry.getPath()).getLevelName(0);
                    // Several selected entries under the same top-level name yield just one path.
                    if (!filelist.contains(filename)) {
                        filelist.add(filename);
                    }
                } else {
                    // Pass each file with its full archive path
                    final String filename = entry.getPath();
                    filelist.add(tempDir + File.separator + filename);
                }

                filenames[i] = entry.getPath();
                i++;
            }

            // Overwrite warnings are turned off so extraction replaces earlier copies without
            // asking. The finally block restores the saved value even when extraction is
            // cancelled.
            if (dropped) {
                // Temporarily change the preference
                preferences.setValue("Extract.WarnBeforeOverwrite", false);

                try {
                    // Extract the files to the temporary directory.
                    Main.getApplication().extractFile(filenames, filenames,
                            tempDir.getPath());
                } catch (final CancelException e) {
                    // A cancelled extraction also cancels the drag.
                    event.doit = false;
                    event.data = null;
                    return;
                } finally {
                    // Back to the previous preferences
                    preferences.setValue("Extract.WarnBeforeOverwrite",
                            ExtractWarnBeforeOverwrite);
                    dropped = false;
                }
            }

            // Every call that reaches this point sets the path list, whether or not extraction
            // ran.
            event.data = filelist.toArray(new String[filelist.size()]);
        } else {
            event.doit = false;
            event.data = null;
        }
    }

    public void dragFinished(final DragSourceEvent event) {
    }

    /**
     * Resolves path against the canonical tempDir and requires the result to start with tempDir
     * plus a separator. With base /tmp/x, the entry ../y gives /tmp/y and is rejected, while a/b
     * gives /tmp/x/a/b and passes. The added separator keeps /tmp/xy from passing, and any
     * IOException counts as outside.
     */
    private boolean isInsideTempDir(final String path) {
        try {
            final String base = new File(tempDir.getPath()).getCanonicalPath();
            final String target = new File(base, path).getCanonicalPath();
            final String prefix = base.endsWith(File.separator)
                    ? base
                    : base + File.separator;
            return target.startsWith(prefix);
        } catch (final IOException e) {
            return false;
        }
    }

}
