package org.lorrodor.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that is used for displaying progress when handling time
 * consuming tasks.
 */
public class ProgressDialog extends Dialog implements Runnable {

    private String mainMessage, subMessage;

    private int mainMaximum, subMaximum, mainWorked, subWorked;

    private ProgressBar mainBar = null;

    private ProgressBar subBar = null;

    private Label mainLabel = null;

    private Label subLabel = null;

    /**
     * Create a progress dialog instance.
     * 
     * @param parent
     */
    public ProgressDialog(final Shell parent) {
        // By default the dialog blocks input to the whole application and has a normal title bar
        // with close box.
        this(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
    }

    /**
     * Create a progress dialog instance.
     * 
     * @param parent
     * @param style
     */
    public ProgressDialog(final Shell parent, final int style) {
        super(parent, style);

        setText("Progress Information");

        mainMessage = "";
        subMessage = "";
        mainMaximum = 100;
        subMaximum = 100;
        mainWorked = 0;
        subWorked = 0;
    }

    /**
     * Returns the maximum value of the main progress bar.
     * 
     * @return The maximum value of the main progress bar.
     */
    public int getMainMaximum() {
        return mainMaximum;
    }

    /**
     * Sets the maximum value of the main progress bar.
     * 
     * @param mainMaximum
     */
    public void setMainMaximum(final int mainMaximum) {
        // The maximum is read only in createContents, so setting it after the dialog opens does
        // not change the bar.
        this.mainMaximum = mainMaximum;
    }

    /**
     * Returns the maximum value of the sub progress bar.
     * 
     * @return The maximum value of the sub progress bar.
     */
    public int getSubMaximum() {
        return subMaximum;
    }

    /**
     * Sets the maximum value of the sub progress bar.
     * 
     * @param subMaximum
     */
    public void setSubMaximum(final int subMaximum) {
        this.subMaximum = subMaximum;
    }

    /**
     * Returns the selection value of the main progress bar.
     * 
     * @return The selection value of the main progress bar.
     */
    public int getMainWorked() {
        return mainWorked;
    }

    /**
     * Sets the selection value of the main progress bar.
     * 
     * @param mainWorked
     */
    public void setMainWorked(final int mainWorked) {
        this.mainWorked = mainWorked;

        // Before the shell exists only the field is stored. Afterwards this touches the widget,
        // which SWT allows only on its display thread.
        if (mainBar != null) {
            mainBar.setSelection(mainWorked);
        }
    }

    /**
     * Returns the selection value of the sub progress bar.
     * 
     * @return The selection value of the sub progress bar.
     */
    public int getSubWorked() {
        return subWorked;
    }

    /**
     * Sets the selection value of the sub progress bar.
     * 
     * @param subWorked
     */
    public void setSubWorked(final int subWorked) {
        this.subWorked = subWorked;

        if (subBar != null) {
            subBar.setSelection(subWorked);
        }
    }

    /**
     * Returns the displayed text of the main message.
     * 
     * @return The displayed text of the main message.
     */
    public String getMainMessage() {
        return mainMessage;
    }

    /**
     * Sets the displayed text of the main message.
     * 
     * @param mainMessage
     */
    public void setMainMessage(final String mainMessage) {
        this.mainMessage = mainMessage;

        if (mainLabel != null) {
            mainLabel.setText(mainMessage);
        }
    }

    /**
     * Returns the displayed text of the sub message.
     * 
     * @return The displayed text of the sub message.
     */
    public String getSubMessage() {
        return subMessage;
    }

    /**
     * Sets the displayed text of the sub message.
     * 
     * @param subMessage
     */
    public void setSubMessage(final String subMessage) {
        this.subMessage = subMessage;

        if (subLabel != null) {
            subLabel.setText(subMessage);
        }
    }

    /**
     * Launches the dialog by calling {@link #open()}.
     */
    public void run() {
        // open() itself hands the work to the display thread, so this runnable may be started from
        // any thread.
        open();
    }

    /**
     * Opens the ProgressDialog dialog asynchronously on the display
     * thread of the parent shell.
     */
    public void open() {
        // open() returns at once and the shell is built later on the display thread. Until then
        // mainBar and subBar stay null, and the values set meanwhile are applied by
        // createContents.
        getParent().getDisplay().asyncExec(new Runnable() {

            public void run() {
                final Shell shell = new Shell(getParent(), getStyle());
                shell.setText(getText());
                shell.setMinimumSize(300, 200);

                createContents(shell);
                shell.pack();
                shell.open();

                // Run the event loop until the dialog is closed
                final Display display = getParent().getDisplay();
                // This nested loop keeps the posted runnable running until the shell is disposed.
                // The display thread still dispatches other events meanwhile.
                while (!shell.isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            }
        });
    }

    /**
     * Creates the dialog controls.
     * <p>
     * A layout is prepared which holds two
     * <code>Label</code>s, two <code>ProgressBar</code>s and a
     * cancel Button. After setting the layout the labels, progress
     * bars and button are created.
     * 
     * @param shell
     */
    public void createContents(final Shell shell) {
        GridData data;

        // Layout
        final GridLayout layout = new GridLayout(1, false);
        shell.setLayout(layout);

        // Label 1
        mainLabel = new Label(shell, SWT.NONE);
        mainLabel.setText(mainMessage);
        data = new GridData(GridData.FILL_HORIZONTAL);
        mainLabel.setLayoutData(data);

        // Label 2
        subLabel = new Label(shell, SWT.NONE);
        subLabel.setText(subMessage);
        data = new GridData(GridData.FILL_HORIZONTAL);
        subLabel.setLayoutData(data);

        // Main progress bar
        mainBar = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL);
        mainBar.setMinimum(0);
        // SWT ignores a maximum that is not above the minimum, so a maximum of 0 leaves the bar at
        // its previous maximum.
        mainBar.setMaximum(mainMaximum);
        mainBar.setSelection(mainWorked);
        data = new GridData(GridData.FILL_HORIZONTAL);
        mainBar.setLayoutData(data);

        // Sub progress bar
        subBar = new ProgressBar(shell, SWT.SMOOTH | SWT.HORIZONTAL);
        subBar.setMinimum(0);
        subBar.setMaximum(subMaximum);
        subBar.setSelection(subWorked);
        data = new GridData(GridData.FILL_HORIZONTAL);
        subBar.setLayoutData(data);

        // Button
        final Button cancelButton = new Button(shell, SWT.PUSH);
        cancelButton.setText("Cancel");
        data = new GridData(3);
        data.horizontalAlignment = SWT.END;
        data.widthHint = 80;
        cancelButton.setLayoutData(data);

        cancelButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent event) {
                // Cancel only closes the shell. Closing disposes it, which ends the event loop
                // started in open().
                shell.close();
            }
        });

        // Set the default button
        shell.setDefaultButton(cancelButton);

        // A closed dialog lets go of its widgets, so later progress only sets the values.
        shell.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(final DisposeEvent event) {
                mainLabel = null;
                subLabel = null;
                mainBar = null;
                subBar = null;
            }
        });
    }

}
