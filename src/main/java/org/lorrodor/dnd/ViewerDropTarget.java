package org.lorrodor.dnd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.lorrodor.File2;
import org.lorrodor.Main;
import org.lorrodor.archive.ArchiveFeatures;
import org.lorrodor.preference.Preferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.FileDialog;

/**
 * This class is also registered as a drag-source listener, so a drag started in this viewer cannot
 * be dropped back onto it.
 */
public class ViewerDropTarget extends DropTargetAdapter
        implements
            DragSourceListener {

    private boolean dragged = false;

    public void dragEnter(final DropTargetEvent event) {
        // dragged is set in dragStart and cleared in dragFinished, so every drop during our own
        // drag is refused.
        if (dragged) {
            event.detail = DND.DROP_NONE;
            return;
        }

        if (event.detail == DND.DROP_DEFAULT) {
            // A default operation becomes a copy when the source allows copying, and is refused
            // otherwise.
            event.detail = (event.operations & DND.DROP_COPY) != 0
                    ? DND.DROP_COPY
                    : DND.DROP_NONE;
        }
    }

    public void dragOver(final DropTargetEvent event) {
        event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
    }

    public void drop(final DropTargetEvent event) {
        // Only accept files
        if (!FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
            return;
        }

        final Main main = Main.getApplication();
        final Preferences preferences = main.getPreferences();

        final boolean DNDDropSaveFullPath = preferences.getBoolean("DND.Drop.SaveFullPath");
        final boolean DNDDropSaveRelativePath = preferences.getBoolean("DND.Drop.SaveRelativePath");

        final String[] pathnames = (String[]) event.data;
        final ArrayList<String> filelist = new ArrayList<String>();
        File2 file = null;

        // Check if we are just opening the dropped file
        if (pathnames.length == 1) {
            file = new File2(pathnames[0]);

            // Only one file dropped; use the extension as determiner
            try {
                if (main.getArchiveManager().getId(file.getExtension()) != -1) {
                    main.openArchive(pathnames[0]);
                    return;
                }
            } catch (final Exception e) {
                main
                        .showError("An error occurred while trying to open the archive.",
                                e);
                return;
            }
        }

        // Tell the user if using this archive type is possible at all
        if ((main.getArchive().getFeatures() & ArchiveFeatures.ADD) != ArchiveFeatures.ADD) {
            main
                    .showError(
                            "This archive format does not support adding files.",
                            null);
            return;
        }

        // If not already opened, a new archive should be created
        if (main.getContext() == Main.Context.CLOSED) {
            final FileDialog fileDialog = new FileDialog(main.getShell(),
                    SWT.SAVE);
            fileDialog.setText("New...");
            fileDialog.setFilterNames(main.getArchive().getFilterNames());
            fileDialog.setFilterExtensions(main.getArchive()
                    .getFilterExtensions());

            final String filename = fileDialog.open();
            if (filename == null) {
                return;
            }

            // Create the new archive
            main.newArchive(filename, true);
        }

        // Create and fill the array of files to add.
        // If a folder is dropped, then its content is added.
        final int length = new File(pathnames[0]).getParent().length();
        for (int i = 0, n = pathnames.length; i < n; i++) {
            file = new File2(pathnames[i]);
            if (file.isDirectory()) {
                // A folder contributes only the files listed recursively, not the folder entry
                // itself.
                filelist.addAll(Arrays.asList(file.listRecursive()));
            } else {
                filelist.add(pathnames[i]);
            }
        }

        // Create the file labels.
        final String[] labels = new String[filelist.size()];
        final int labelCount = labels.length;
        for (int i = 0; i < labelCount; i++) {
            if (DNDDropSaveFullPath) {
                // Save the full path to the file
                if (filelist.get(i).indexOf(File.separator) != -1) {
                    // Everything up to the first separator is dropped, so C:\data\a.txt becomes
                    // data\a.txt. A path without a separator keeps a null label.
                    labels[i] = filelist.get(i).substring(filelist.get(i)
                            .indexOf(File.separator)
                            + 1);
                }
            } else if (DNDDropSaveRelativePath || !DNDDropSaveFullPath) {
                // Save the relative path; the parent path of the first
                // dropped file is discarded from the archive paths.
                labels[i] = filelist.get(i).substring(length + 1);
            }
        }

        // Add the files specified in files[] to the opened archive 
        // using the labels in labels[]
        main.addFiles(filelist.toArray(new String[filelist.size()]), labels);
    }

    public void dragStart(final DragSourceEvent event) {
        // A vetoed drag leaves the flag clear, so drops stay allowed.
        if (event.doit) {
            dragged = true;
        }
    }

    public void dragSetData(final DragSourceEvent event) {
    }

    public void dragFinished(final DragSourceEvent event) {
        // Cleared however the drag ends, dropped or not.
        dragged = false;
    }

}
