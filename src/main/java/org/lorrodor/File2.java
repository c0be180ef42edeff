package org.lorrodor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The File2 class is an extension of the File class.
 * Additionally, this class can do the following:
 * <ul>
 * <li>Abbreviate a long path name.
 * <li>Create a temporary file.
 * <li>Return the extension of the file.
 * <li>Returns the replaced pathname format given a new directory separator.
 * <li>Return a particular level path name.
 * <li>Return the temporary directory of the system.
 * <li>List the filenames of a directory and all its subdirectories.
 * <li>Retry deleting and renaming files that could not be deleted or renamed at once.
 * </ul>
 * <p> The File2 class is a convenience extension class for better filename management
 * in LorroDor.
 * @see File
 */
public class File2 extends File {
	private static final long serialVersionUID = 1L;

	public File2(String pathname) {
		super(pathname);
	}	

	public File2(File parent, String child) {
		super(parent, child);
	}

	/**
	 * Only the path of the given file is taken.
	 */
	public File2(File file) {
		super(file.getPath());
	}
	
	/**
	 * Abbreviates the path name using this format: 
	 * <p align="center">[level1]\[level2]\...\[filename]</p> 
	 * @param abbrevLevel Level the path must reach to be abbreviated.
	 * Values of 3 or less return the full path.
	 * @return The abbreviated path name, or the full path if it has fewer levels.
	 */
	public String abbreviatePath(int abbrevLevel) {		
		if (abbrevLevel <= 3) return getPath();
		// getLevelName(abbrevLevel) is null when the path is too short. With 4, "a\b\c\d\f.txt"
		// becomes "a\b\...\f.txt", while "a\b\c\f.txt" stays whole.
		if (getLevelName(abbrevLevel) == null) return getPath();

		return getLevelName(0) +  
			File.separator + getLevelName(1) + File.separator +			
			"..." + File.separator + getName();
	}
	
	/**
	 * Deletes the file.
	 * If the first attempt fails, runs the garbage collector and retries
	 * up to 10 times, waiting one second after each failed attempt.
	 * @return true if the file no longer exists.
	 */
	@Override
	public boolean delete() {
	  // The retries cover a file that another handle still holds open. System.gc() gives
	  // unreferenced streams a chance to be finalized first.
	  long sleepTime = 1000;
	  int maxCount = 10;
	  int count = 0;
	  
	  // Try the simple approach first
	  if(!super.delete()) {
	  
		  // Run the GC and retry.
		  // Repeat until the file is actually deleted or we have tried several times.
		  System.gc();
		  // At most 10 retries with a one-second sleep after each, so a stuck file blocks the
		  // caller for about 10 seconds.
		  while (count < maxCount) {
			  count++;

			  if (super.delete()) break;

			  // if not successfully deleted and the file still exists,
			  // sleep and then try to delete again
			  if (!super.exists()) break;
			  try {Thread.sleep(sleepTime);} catch(InterruptedException ex) {Thread.currentThread().interrupt(); break;}
		  }
		  
		  if (super.exists()) {
			  return false;
		  }
		  else return true;
	  }
	  // The simple approach worked so let's get out of here.
	  else return true;
	}

	public String getExtension() {
		String filename = super.getName();
		
		if (filename.contains(".")) {
			// Includes the dot: "README" gives "", and a name ending in a dot gives ".".
			return filename.substring(filename.lastIndexOf("."));
		}
		else return "";
	}

	/**
	 * Strips skipLevel extensions first, e.g. "a.tar.gz" with 1 gives ".tar". Returns "" when the
	 * name runs out of dots. A skipLevel of 0 gives the same as getExtension().
	 */
	public String getExtension(int skipLevel) {
		String filename = super.getName();
		
		for (int i = 0; i < skipLevel; i++) {
			if (!filename.contains(".")) return "";
			filename = filename.substring(0, filename.lastIndexOf("."));
		}
		
		return new File2(filename).getExtension();
	}
	
	/**
	 * Gets the name given a new path name format.
	 * The name of the file is scanned for the default
	 * directory separator and replaces any occurrences with the new
	 * path format.
	 * @param fileSeparator The new directory separator. Ex. [directory]"/"[filename]
	 * @return The updated name in the specified format.
	 */
	public String getName(String fileSeparator) {
		if (super.getName() == null) return null;		

		return super.getName().replace(File.separator, fileSeparator);
	}

	/**
	 * Get the parent of this file.
	 * Will use the given directory separator.
	 * @param fileSeparator The new directory separator. Ex. [directory]"/"[filename]
	 * @return The updated pathname in the specified format.
	 */
	public String getParent(String fileSeparator) {					
		if (super.getParent() == null) return null;		
		
		return super.getParent().replace(File.separator, fileSeparator);
	}
	
	/**
	 * Gets the pathname given a new path name format.
	 * The pathname of the file is scanned for the default
	 * directory separator and replaces any occurrences with the new
	 * path format.
	 * @param fileSeparator The new directory separator. Ex. [directory]"/"[filename]
	 * @return The updated pathname in the specified format.
	 */
	public String getPath(String fileSeparator) {				
		if (super.getPath() == null) return null;
		
		return super.getPath().replace(File.separator, fileSeparator);
	}	
	
	/**
	 * Extracts a particular level pathname.
	 * This function divides a pathname by the directory separator.
	 * Returns null if the path has fewer levels.
	 * @param level Level of the path name.  0 means the first component of the path.
	 * @return Name of the path component on this level.
	 */
	public String getLevelName(int level) {
		String pathname = super.getPath();
		int start = 0;
		int end = 0;
		
		// Components lie between separators. With "/", "a/b/c" gives "a" at 0, "b" at 1, "c" at 2
		// and null at 3. A leading separator makes level 0 "".
		end = pathname.indexOf(File.separator);
		if (end == -1) {
			if (level == 0) return pathname;
			else return null;
		}
		if (level == 0) return pathname.substring(start, end);				 
		
		// do a loop, starting at one because level 0 is handled already.
		for (int i = 1; i < level + 1; i++) {
			start = end;
			end = pathname.indexOf(File.separator, start + 1);
			
			if (end == -1) {
				if (level == i) return pathname.substring(start + 1);
				else return null;
			}											
		}				
		
		return pathname.substring(start + 1, end);
	}	
	
	/**
	 * Gets the temporary directory of the system.
	 * Useful for storing archives temporarily.
	 * @return Temporary directory of the system.
	 * @throws IOException
	 */
	public static File2 getTempDir() throws IOException {		
		// The directory is found by creating a throwaway temporary file and taking its parent. The
		// file is removed again through the retrying delete().
		File2 tempFile = createTempFile("lorrodor", ".tmp");
		
		File2 directory = new File2(tempFile.getParent());
		tempFile.delete();
		
		return directory;
	}
	
	/**
	 * Lists all the filenames under this directory recursively.
	 * Returned filenames have the format /[directory]/[subdirectory 1]/[subdirectory 2]/[filename]
	 * Only files are listed, not directories.
	 * If this is not a directory, null is returned.
	 * If there is no file in this directory, a 0-length list is returned.
	 * @return String array of filenames under this directory.
	 */
	public String[] listRecursive() {
		if (!isDirectory()) return null;
		
		ArrayList<String> filelist = new ArrayList<String>();
		
		_listRecursive(this, filelist);
				
		return filelist.toArray(new String[filelist.size()]);
	}
		
	/**
	 * Used by listRecursive() to look for files recursively in this directory.
	 * @param directory Directory to search.
	 * @param filenames Output pathnames. used for adding the pathname.
	 */
	private void _listRecursive(File directory, ArrayList<String> filenames) {
		// Get names of the files in this directory		
		String[] pathnames = directory.list();
		// list() returns null for a directory it cannot read, which is skipped rather than failing
		// the whole listing.
		if (pathnames == null) return;
		int n = pathnames.length;
		
		for (int i = 0; i < n; i++) {		
			// Get file object
			File file = new File(directory, pathnames[i]);
			
			// if this is a folder, then search in this folder too
			if (file.isDirectory()) {
				_listRecursive(file, filenames);
			}
			else {
				// The path is built from the directory's path, so it is relative or absolute just
				// as this File2 was given.
				filenames.add(directory + File.separator + pathnames[i]);
			}
		}			
	}

	/**
	 * Renames the file.
	 * If the first attempt fails, moves the file, which also works across file systems.
	 * If that fails too, runs the garbage collector and retries
	 * up to 10 times, waiting one second after each failed attempt.
	 * @return true if the source file no longer exists.
	 */
	@Override
	public boolean renameTo(File dest) {
	  // Same retry pattern as delete(), except that every failed attempt sleeps, so up to about 10
	  // seconds.
	  long sleepTime = 1000;
	  int maxCount = 10;
	  int count = 0;
	  
	  if(!super.renameTo(dest)) {	  
		  // A rename to another file system always fails; moving copies the file there instead.
		  try {Files.move(toPath(), dest.toPath()); return true;} catch(IOException ex) {}
		  // Run the GC and retry.
		  // Repeat until the file is actually renamed or we have tried several times.
		  System.gc();
		  while (count < maxCount) {
			  count++;

			  if (super.renameTo(dest)) break;

			  // if not successfully renamed, sleep and then try again
			  try	 {Thread.sleep(sleepTime);} catch(InterruptedException ex) {Thread.currentThread().interrupt(); break;}
		  }
		  
		  if (super.exists()) {
			  return false;
		  }
		  else return true;
	  }
	  // The simple approach worked so let's get out of here.
	  else return true;
	}
	
	/**
	 * Creates a temporary file.
	 * The returned object is a File2.
	 */
	public static File2 createTempFile(String prefix, String suffix) throws IOException {		
		// Hides File.createTempFile, so File2.createTempFile returns a File2. Calls written as
		// File.createTempFile still get a plain File.
		return new File2(File.createTempFile(prefix, suffix));
	}
}
