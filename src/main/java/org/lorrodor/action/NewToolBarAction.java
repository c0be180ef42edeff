/*
 * Toolbar form of the new-archive action that keeps the inherited run, text and tooltip but shows
 * icons and takes its enabled state from another action.
 */
package org.lorrodor.action;

import org.lorrodor.Main;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Proxy action so we can enable/disable the toolbar button.
 * 
 */
public class NewToolBarAction extends NewAction {

	Action linkedAction;

	public NewToolBarAction(Action linkedAction) {
		this.linkedAction = linkedAction;
		setImageDescriptor(ImageDescriptor.createFromFile(Main.class,
				"/org/lorrodor/ui/icons/LFileNew.gif"));
		setDisabledImageDescriptor(ImageDescriptor.createFromFile(Main.class,
				"/org/lorrodor/ui/icons/LFileNew_disabled.gif"));
	}

	/**
	 * Returns whatever the linked action reports at call time, so setEnabled here has no effect on
	 * it.
	 */
	public boolean isEnabled() {
		return linkedAction.isEnabled();
	}
}
