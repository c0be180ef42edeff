/*
 * Adapter over an Eclipse IProgressMonitor that tracks two levels of progress: a position within a
 * run of archive-level steps, and units done within the current entry. Callers set the action,
 * archive name and archive length first, because start reads them to build its labels. Each start
 * then restarts the monitor's task for one entry, incrementEntryCount reports units worked against
 * that entry, and done replaces the sub-task text at the end.
 */
package org.lorrodor.operation;

import org.eclipse.core.runtime.IProgressMonitor;

public class OperationMonitor
{
	private String archiveName;
	private int archiveCount;
	private int archiveLength;
	
	private String entryName;
	private int entryCount;
	private int entryLength;
	
	/**
	 * When true, start begins each task with IProgressMonitor.UNKNOWN instead of the entry length;
	 * it only affects start calls made after it is set.
	 */
	private boolean isIndeterminate = false;
	
	private IProgressMonitor monitor;
	private String action;
	
	public OperationMonitor(IProgressMonitor monitor)
	{
		this.monitor = monitor;
		action = "";
		archiveName = "";
		archiveCount = 0;
		archiveLength = 0;
	}
	
	public IProgressMonitor getProgressMonitor()
	{
		return monitor;
	}
	
	/**
	 * Each call advances archiveCount by one before labelling, so with archiveLength 3 the first
	 * start shows "(1 of 3)". Calls to incrementArchiveCount or setArchiveCount shift that number.
	 * The entry's length becomes the task's total work unless indeterminate mode is on.
	 */
	public void start(String entryName, int entryLength)
	{
		this.entryName = entryName;
		this.entryCount = 0;
		this.entryLength = entryLength;
		
		archiveCount++;
		
		if(isIndeterminate)
		{
			monitor.beginTask(archiveName + " " + "(" + archiveCount + " of " + archiveLength + ")", IProgressMonitor.UNKNOWN);
		}
		else
		{
			monitor.beginTask(archiveName + " " + "(" + archiveCount + " of " + archiveLength + ")", entryLength);
		}
		
		monitor.subTask(action + " " + entryName + "...");
	}
	
	public void done()
	{
		monitor.subTask("Finishing up... Please wait.");
	}
	
	public int getArchiveCount()
	{
		return archiveCount;
	}
	
	public void setArchiveCount(int count)
	{
		archiveCount = count;
	}
	
	public void incrementArchiveCount()
	{
		archiveCount++;
	}
	
	public void setArchiveLength(int archiveLength)
	{
		this.archiveLength = archiveLength;
	}
	
	public int getArchiveLength()
	{
		return archiveLength;
	}
	
	public void setArchiveName(String archiveName)
	{
		this.archiveName = archiveName;
	}
	
	public String getArchiveName()
	{
		return archiveName;
	}
	
	public int getEntryCount()
	{
		return entryCount;
	}
	
	public void setEntryCount(int count)
	{
		entryCount = count;
	}
	
	/**
	 * Each unit is also passed to monitor.worked, so entryCount and the progress bar stay in step
	 * unless entryCount is changed with setEntryCount.
	 */
	public void incrementEntryCount()
	{
        entryCount++;
        
        monitor.worked(1);
	}
	
	public void incrementEntryCount(int n)
	{
		entryCount += n;
		
		monitor.worked(n);
	}
	
	public int getEntryLength()
	{
		return entryLength;
	}
	
	public String getEntryName()
	{
		return entryName;
	}
	
	public String getAction()
	{
		return action;
	}
	
	public void setAction(String action)
	{
		this.action = action;
	}
	
	public void setIndeterminate(boolean isIndeterminate)
	{
		this.isIndeterminate = isIndeterminate;
	}
	
	public boolean isCanceled()
	{
		return monitor.isCanceled();
	}
}
