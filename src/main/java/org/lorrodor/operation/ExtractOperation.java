/*
 * Runnable for a JFace progress context that asks the application's current archive to extract the
 * given filenames, with their labels, into the target directory. Progress goes through an
 * OperationMonitor built around the supplied monitor.
 */
package org.lorrodor.operation;

import java.lang.reflect.InvocationTargetException;

import org.lorrodor.Main;
import org.lorrodor.exception.CancelException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ExtractOperation implements IRunnableWithProgress
{
	private String[] filenames;
	private String[] labels;
	private String directory;
	
	public ExtractOperation(String[] filenames, String[] labels, String directory)
	{
		this.filenames = filenames;
		this.labels = labels;
		this.directory = directory;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		OperationMonitor wrapper = new OperationMonitor(monitor);
		
		try
		{
			Main.getApplication().getArchive().extract(filenames, labels, directory, wrapper);
		}
		catch(CancelException exception)
		{
			// Unlike add and delete, cancellation is passed on: whoever runs this runnable, for
			// example ProgressMonitorDialog.run, receives an InvocationTargetException whose
			// getCause() is the CancelException.
			throw new InvocationTargetException(exception);
		}
		catch (Exception exception)
		{
			// Other failures are only reported to the user; run then returns normally, so the
			// caller cannot tell them apart from success.
			Main.getApplication().showError("An error occurred while trying to extract from the archive.", exception);
		}
	}
}
