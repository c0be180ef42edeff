/*
 * Prints stack traces for all window exceptions except SWTExceptions with code
 * DND.ERROR_INVALID_DATA, which are dropped.
 */
package org.lorrodor;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.dnd.DND;

public class ExceptionHandler implements Window.IExceptionHandler {
	public ExceptionHandler() {
	}

	public void handleException(Throwable e) {
		// The exact class must match, so SWTException subclasses are printed as unexpected.
		if (!e.getClass().equals(SWTException.class)) {
			// unexpected exception			
			e.printStackTrace();
			return;
		}
		
		SWTException se = (SWTException)e;
		
		switch (se.code) {
			case DND.ERROR_INVALID_DATA: 
				// SWT error code 2003 is ignored
				break;
			default:				
				e.printStackTrace(); 
				break;
		}
	}
}
