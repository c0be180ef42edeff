/*
 * Runnable wrapper that shows a JFace yes/no question with the stored shell, title and message.
 * The answer is kept in a static field, so every instance shares the result of the last run.
 */
package org.lorrodor.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class QuestionDialog implements Runnable {

    private Shell shell;

    private String title;

    private String message;

    private static boolean answer;

    public QuestionDialog(final Shell shell, final String title,
            final String message) {
        this.shell = shell;
        this.title = title;
        this.message = message;
    }

    public void run() {
        answer = MessageDialog.openQuestion(shell, title, message);
    }

    public boolean getAnswer() {
        return answer;
    }

}
