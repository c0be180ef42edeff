/*
 * Runnable for a JFace progress context that asks the application's current archive to delete the
 * given filenames. It passes an OperationMonitor wrapping the supplied monitor to the archive.
 */
package org.lorrodor.operation;

import java.lang.reflect.InvocationTargetException;

import org.lorrodor.Main;
import org.lorrodor.exception.CancelException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class DeleteOperation implements IRunnableWithProgress
{
	private String[] filenames;
	
	public DeleteOperation(String[] filenames)
	{
		this.filenames = filenames;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		OperationMonitor wrapper = new OperationMonitor(monitor);
		
		// Cancellation returns quietly, and other exceptions are shown through showError; in both
		// cases run itself completes without throwing.
		try
		{
			Main.getApplication().getArchive().delete(filenames, wrapper);
		}
		catch (CancelException exception)
		{
			
		}
		catch (Exception exception)
		{
			Main.getApplication().showError("An error occurred while trying to delete from the archive.", exception);
		}
	}
}
