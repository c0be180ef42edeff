/*
 * Preference page for drag-and-drop options, built on JFace's PreferencePage. createContents
 * builds two groups of buttons and sets each from the page's preference store. performDefaults
 * resets the buttons to the store's default values, and performOk writes each button's selection
 * back under its key from Names. A key with no default registered in Preferences would read as
 * false.
 */
package org.lorrodor.preference;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class DNDPreferencePage extends PreferencePage
{
	private Button checkDNDDropSaveFullPath;
	private Button checkDNDDropSaveRelativePath;
	private Button checkDNDDragUsePath;
	
	public DNDPreferencePage()
	{
		super("Drag and Drop");
		
		setDescription("Preferences for the application's behaviour when items are dragged from it or dropped into it.");
	}
	
	@Override
	protected Control createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		
		composite.setLayout(new GridLayout(1, false));
		
		IPreferenceStore preferences = getPreferenceStore();
		
		Group addGroup = new Group(composite, SWT.NULL);
		addGroup.setText("Add Files or Folders");
		addGroup.setLayout(new GridLayout(1, false));
		addGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Both radio buttons share addGroup as parent, so SWT lets the user select only one of
		// them. Each still maps to its own boolean key, and both values are stored on OK.
		checkDNDDropSaveFullPath = new Button(addGroup, SWT.RADIO);
		checkDNDDropSaveFullPath.setText("Save Full Path Information");
		checkDNDDropSaveFullPath.setSelection(preferences.getBoolean(Names.DNDDropSaveFullPath));
		
		checkDNDDropSaveRelativePath = new Button(addGroup, SWT.RADIO);
		checkDNDDropSaveRelativePath.setText("Save Relative Path Information");
		checkDNDDropSaveRelativePath.setSelection(preferences.getBoolean(Names.DNDDropSaveRelativePath));
		
		Group extractGroup = new Group(composite, SWT.NULL);
		extractGroup.setText("Extract Files or Folders");
		extractGroup.setLayout(new GridLayout(1, false));
		extractGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		

		// A check box in its own group, so it toggles independently of the radio pair above.
		checkDNDDragUsePath = new Button(extractGroup, SWT.CHECK);
		checkDNDDragUsePath.setText("Use Path Information");
		checkDNDDragUsePath.setSelection(preferences.getBoolean(Names.DNDDragUsePath));
		
		return composite;
	}

	@Override
	protected void performDefaults()
	{
		IPreferenceStore preferences = getPreferenceStore();
		
		// Only the widgets change here; the store keeps its values until performOk copies the
		// selections into it.
		checkDNDDropSaveFullPath.setSelection(preferences.getDefaultBoolean(Names.DNDDropSaveFullPath));
		checkDNDDropSaveRelativePath.setSelection(preferences.getDefaultBoolean(Names.DNDDropSaveRelativePath));
		checkDNDDragUsePath.setSelection(preferences.getDefaultBoolean(Names.DNDDragUsePath));
	}

	@Override
	public boolean performOk()
	{
		// All three keys are written even when unchanged; for the radio pair, the button that is
		// not selected stores false.
		setValue(Names.DNDDropSaveFullPath, checkDNDDropSaveFullPath);
		setValue(Names.DNDDropSaveRelativePath, checkDNDDropSaveRelativePath);
		setValue(Names.DNDDragUsePath, checkDNDDragUsePath);
		
		return true;
	}
	
	private void setValue(String name, Button button)
	{
		IPreferenceStore preferences = getPreferenceStore();
		
		// Skips a button that was never created, leaving that key's stored value as it was.
		if(button != null)
		{
			preferences.setValue(name, button.getSelection());
		}
	}
}
