package org.lorrodor.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that shows an image, a message and an OK button.
 */
public class AboutDialog extends Dialog {

    private Image image;

    private String message;

    /**
     * Create an about dialog instance.
     * 
     * @param parent
     */
    public AboutDialog(final Shell parent) {
        super(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

        message = "";
    }

    /**
     * Sets the displayed image.
     * 
     * @param image
     */
    public void setImage(final Image image) {
        this.image = image;
    }

    /**
     * Sets the displayed text of the message.
     * 
     * @param message
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * Opens the dialog and returns when it is closed.
     */
    public void open() {
        final Shell shell = new Shell(getParent(), getStyle());
        shell.setText(getText());

        createContents(shell);
        shell.pack();
        shell.open();

        // Run the event loop until the dialog is closed
        final Display display = getParent().getDisplay();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Creates the dialog controls: the image, the message and an OK button.
     * 
     * @param shell
     */
    public void createContents(final Shell shell) {
        shell.setLayout(new GridLayout(2, false));

        // Image
        final Label imageLabel = new Label(shell, SWT.NONE);
        imageLabel.setImage(image);

        // Message
        final Label messageLabel = new Label(shell, SWT.NONE);
        messageLabel.setText(message);

        // Button
        final Button okButton = new Button(shell, SWT.PUSH);
        okButton.setText("OK");
        final GridData data = new GridData(SWT.END, SWT.CENTER, false, false, 2, 1);
        data.widthHint = 80;
        okButton.setLayoutData(data);

        okButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent event) {
                shell.close();
            }
        });

        // Set the default button
        shell.setDefaultButton(okButton);
    }

}
