/*
 * Runnable for a JFace progress context that asks the application's current archive to add the
 * given filenames, passing the labels array alongside them. run wraps the supplied
 * IProgressMonitor in an OperationMonitor, and the archive code receives that wrapper instead of
 * the raw monitor.
 */
package org.lorrodor.operation;

import java.lang.reflect.InvocationTargetException;

import org.lorrodor.Main;
import org.lorrodor.exception.CancelException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AddOperation implements IRunnableWithProgress
{
	private String[] filenames;
	private String[] labels;
	
	public AddOperation(String[] filenames, String[] labels)
	{
		this.filenames = filenames;
		this.labels = labels;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		OperationMonitor wrapper = new OperationMonitor(monitor);
		
		// A CancelException ends the run with no dialog, and any other exception is reported
		// through showError; neither reaches the caller, so run returns normally in every case.
		try
		{
			Main.getApplication().getArchive().add(filenames, labels, wrapper);
		}
		catch (CancelException exception)
		{
			
		}
		catch (Exception exception)
		{
			Main.getApplication().showError("An error occurred while trying to add to the archive.", exception);
		}
	}
}
