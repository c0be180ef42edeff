/*
 * Preference page for general archive options, grouped by task: creating a new archive, adding
 * entries and extracting entries. createContents builds the buttons and reads their state from the
 * page's preference store. performDefaults sets every button to its store default without saving.
 * performOk writes all six selections back under their Names keys and always returns true, so this
 * page never holds the dialog open. The store comes from whoever hosts the page, through
 * getPreferenceStore.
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

public class GeneralPreferencePage extends PreferencePage
{
	private Button checkNewWarnBeforeOverwrite;
	
	private Button checkAddWarnBeforeOverwrite;
	private Button radioAddSaveFullPath;
	private Button radioAddSaveRelativePath;
	
	private Button checkExtractWarnBeforeOverwrite;
	private Button checkExtractUsePath;
	
	/**
	 * No description is set, so the page shows only its title and controls.
	 */
	public GeneralPreferencePage()
	{
		super("General");
	}
	
	@Override
	protected Control createContents(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NULL);
		
		composite.setLayout(new GridLayout(1, false));
		
		IPreferenceStore preferences = getPreferenceStore();
		
		Group newGroup = new Group(composite, SWT.NULL);
		newGroup.setText("New Archive");
		newGroup.setLayout(new GridLayout(1, false));
		newGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Each button is given the stored value for its key when the page is built. Later changes
		// to the store are not reflected until the page is created again.
		checkNewWarnBeforeOverwrite = new Button(newGroup, SWT.CHECK);
		checkNewWarnBeforeOverwrite.setText("Warn Before Overwriting Files");
		checkNewWarnBeforeOverwrite.setSelection(preferences.getBoolean(Names.NewWarnBeforeOverwrite));
		
		Group addGroup = new Group(composite, SWT.NULL);
		addGroup.setText("Add Files or Folders");
		addGroup.setLayout(new GridLayout(1, false));
		addGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// This check box is not part of the full/relative pair below.
		checkAddWarnBeforeOverwrite = new Button(addGroup, SWT.CHECK);
		checkAddWarnBeforeOverwrite.setText("Warn Before Overwriting Entries");
		checkAddWarnBeforeOverwrite.setSelection(preferences.getBoolean(Names.AddWarnBeforeOverwrite));
		
		// Full and relative path are kept as two separate keys even though the radio pair lets the
		// user pick only one. The defaults in Preferences, false and true, keep the pair
		// consistent on first use.
		radioAddSaveFullPath = new Button(addGroup, SWT.RADIO);
		radioAddSaveFullPath.setText("Save Full Path Information");
		radioAddSaveFullPath.setSelection(preferences.getBoolean(Names.AddSaveFullPath));
		
		radioAddSaveRelativePath = new Button(addGroup, SWT.RADIO);
		radioAddSaveRelativePath.setText("Save Relative Path Information");
		radioAddSaveRelativePath.setSelection(preferences.getBoolean(Names.AddSaveRelativePath));

		Group extractGroup = new Group(composite, SWT.NULL);
		extractGroup.setText("Extract Files or Folders");
		extractGroup.setLayout(new GridLayout(1, false));
		extractGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		checkExtractWarnBeforeOverwrite = new Button(extractGroup, SWT.CHECK);
		checkExtractWarnBeforeOverwrite.setText("Warn Before Overwriting Files");
		checkExtractWarnBeforeOverwrite.setSelection(preferences.getBoolean(Names.ExtractWarnBeforeOverwrite));
		
		// Both extract options are check boxes, so each one can be on or off regardless of the
		// other.
		checkExtractUsePath = new Button(extractGroup, SWT.CHECK);
		checkExtractUsePath.setText("Use Path Information");
		checkExtractUsePath.setSelection(preferences.getBoolean(Names.ExtractUsePath));
		
		return composite;
	}

	@Override
	protected void performDefaults()
	{
		IPreferenceStore preferences = getPreferenceStore();
		
		// Reads getDefaultBoolean, so the values come from the setDefault calls in Preferences;
		// for example, relative path resets to true and full path to false.
		checkNewWarnBeforeOverwrite.setSelection(preferences.getDefaultBoolean(Names.NewWarnBeforeOverwrite));
		checkAddWarnBeforeOverwrite.setSelection(preferences.getDefaultBoolean(Names.AddWarnBeforeOverwrite));
		radioAddSaveFullPath.setSelection(preferences.getDefaultBoolean(Names.AddSaveFullPath));
		radioAddSaveRelativePath.setSelection(preferences.getDefaultBoolean(Names.AddSaveRelativePath));
		checkExtractWarnBeforeOverwrite.setSelection(preferences.getDefaultBoolean(Names.ExtractWarnBeforeOverwrite));
		checkExtractUsePath.setSelection(preferences.getDefaultBoolean(Names.ExtractUsePath));
	}

	@Override
	public boolean performOk()
	{
		// Every key is written on OK, including the unselected radio button, which stores false.
		setValue(Names.NewWarnBeforeOverwrite, checkNewWarnBeforeOverwrite);
		setValue(Names.AddWarnBeforeOverwrite, checkAddWarnBeforeOverwrite);
		setValue(Names.AddSaveFullPath, radioAddSaveFullPath);
		setValue(Names.AddSaveRelativePath, radioAddSaveRelativePath);
		setValue(Names.ExtractWarnBeforeOverwrite, checkExtractWarnBeforeOverwrite);
		setValue(Names.ExtractUsePath, checkExtractUsePath);
		
		return true;
	}
	
	private void setValue(String name, Button button)
	{
		IPreferenceStore preferences = getPreferenceStore();
		
		// Guards against a page whose contents were never built; those keys keep their existing
		// stored values.
		if(button != null)
		{
			preferences.setValue(name, button.getSelection());
		}
	}
}
