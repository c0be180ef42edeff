package org.lorrodor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.lorrodor.archive.IArchiveEntry;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

import sun.awt.shell.ShellFolder;

/**
 * This class provides the labels along with its cell images
 * for all columns.
 */
public class ArchiveLabelProvider implements ITableLabelProvider {
	/**
	 * Keyed by file extension including the dot, so every entry with the same extension shares one
	 * Image.
	 */
	private Hashtable<String, Image> imageCache = new Hashtable<String, Image>(); 	
	/**
	 * Maps an extension to the type label shown in column 1.
	 */
	private Hashtable<String, String> typeCache = new Hashtable<String, String>(); 	

	/**
	 * Gets the image for a table cell.
	 * Images are currently only retrieved for the name column (column 0),
	 * and only on the win32 platform.
	 * Images are retrieved based on the file extension of the corresponding file
	 * in the OS.
	 * This is retrieved using the ShellFolder class of SUN.
	 * Each image will be cached so that the next getImage() call will be faster
	 * for files with same file extension.
	 * 
	 * @param element	the element of the row.
	 * @param columnIndex	the index of the column.
	 * @return The image found.
	 */
	public Image getColumnImage(Object element, int columnIndex) {				
		// Elements must be IArchiveEntry instances; any other element type throws
		// ClassCastException.
		IArchiveEntry entry = (IArchiveEntry) element;
		String extension = null;
		Image image = null;
		
		// get image of OS for this file
		switch (columnIndex) {
			case 0:				
				extension = new File2(entry.getName()).getExtension();
				if (extension.equals("")) extension = ".txt";
				
				// if image is cached then return that image
				if (imageCache.containsKey(extension)) return imageCache.get(extension);

				// else, retrieve image
				if (SWT.getPlatform().equals("win32")) {
					try {
						// make a temporary file in the operating system
						File file = File.createTempFile("lorrodor", extension);
					
						// get image of the shell
						ShellFolder shellFolder = ShellFolder.getShellFolder(file);
						// The shell icon is looked up from a real file with this extension, so the
						// temporary file has to exist until getIcon returns.
						java.awt.Image awtImage = shellFolder.getIcon(false);			 
						
						file.delete();
						
						// convert it to PNG bytes
						ByteArrayOutputStream outStream = new ByteArrayOutputStream();						
						// The AWT icon goes through PNG bytes because SWT cannot draw an AWT image
						// directly. The cast requires the shell icon to be a BufferedImage.
						ImageIO.write((BufferedImage)awtImage, "png", outStream);
						ByteArrayInputStream inStream = new ByteArrayInputStream(outStream.toByteArray());
						
						// put in the image ready for display
						Image swtImage = new Image(null, inStream);
						// The decoded image is copied onto an image bound to the current display
						// so the intermediate one can be disposed. Display.getCurrent() is null
						// outside the UI thread, so this must run there.
						image = new Image(Display.getCurrent(), swtImage.getBounds().width, swtImage.getBounds().height);					
						GC gc = new GC(image);
						gc.drawImage(swtImage, 0, 0);
						gc.dispose();
						swtImage.dispose();	
					
						// put this image in the cache
						imageCache.put(extension, image);					
					}
					catch (IOException e) {
					}
				}				
				break;				
		}		
		
		// Columns other than 0, other platforms and failed lookups return null and cache nothing,
		// so the lookup is tried again on the next call.
		return image;
	}
	
	/**
	 * Returns the text for a table cell.
	 * 
	 * @param element	the element of the row.
	 * @param columnIndex	the index of the column.
	 * @return the text found.
	 */
	public String getColumnText(Object element, int columnIndex) {
		IArchiveEntry entry = (IArchiveEntry) element;	
		String extension = null;
		String text = null;
		
		switch (columnIndex) {							
			// name
			case 0: text = entry.getName(); break;

			// file type
			case 1:
				// Only the last dot counts, e.g. "a.tar.gz" gives ".gz".
				extension = new File2(entry.getName()).getExtension();				

				if (typeCache.containsKey(extension)) {
					text = typeCache.get(extension);
					break;
				}
				
				if (extension.equals("")) extension = ".txt";								
				
				// get program for this extension
				Program program = Program.findProgram(extension);

				// create label				
				if (program == null) {					
					// Without an associated program, the label is the extension without its dot,
					// e.g. ".gz" gives "GZ File".
					text = extension.substring(1).toUpperCase() + 
						" File";
				}
				else {
					text = program.getName();
				}		

				typeCache.put(extension, text);
				break;
			
			// modified date/time
			case 2:				
				// Uses the default locale. A Number is formatted as milliseconds since the epoch.
				DateFormat dateFormat = DateFormat.getDateTimeInstance();								
				text = dateFormat.format(Long.valueOf(entry.getTime()));
				break;
			
			// size
			case 3:				
				DecimalFormat sizeFormat = new DecimalFormat();
				// Groups thousands and drops decimals, e.g. 1234567 gives "1,234,567" in an
				// English locale.
				sizeFormat.applyPattern("#,###");						
				text = sizeFormat.format(entry.getSize());
				break;
				
			// ratio
			case 4: text = String.valueOf((int)(entry.getRatio() * 100)) + "%"; break;
			
			// packed size
			case 5:				
				DecimalFormat compressedFormat = new DecimalFormat();
				compressedFormat.applyPattern("#,###");				
				text = compressedFormat.format(entry.getCompressedSize());
				break;
				
			// crc
			case 6: text = Long.toHexString(entry.getCrc()); break;
			
			// path
			case 7:
				// Root entries have no parent and show an empty cell. Other entries end with the
				// separator, e.g. "docs" shows "docs\" on Windows.
				text = entry.getParent() == null ? null : (entry.getParent() + File.separator);
				break;
		}
		
		// Never returns null; unknown columns give an empty string.
		return text == null ? "" : text;				
	}	
	
	public void addListener(ILabelProviderListener listener) {}
	public void dispose() {for (Image image : imageCache.values()) image.dispose();}
	public boolean isLabelProperty(Object element, String property) {return false;}	
	public void removeListener(ILabelProviderListener listener) {}	
}
