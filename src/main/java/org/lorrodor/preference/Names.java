/*
 * Holds the string keys under which the application's settings are read and written in its
 * preference store. Both preference pages and Preferences use these constants rather than
 * literals. Each value is the key saved in the preferences file, so changing a value leaves
 * settings already saved under the old key unread, and the new key returns its default until it is
 * saved again.
 */
package org.lorrodor.preference;

public final class Names
{
	//General preferences
	public static final String NewWarnBeforeOverwrite = "New.WarnBeforeOverwrite";
	/**
	 * The general keys are read and written by GeneralPreferencePage, and each has a boolean
	 * default in Preferences.
	 */
	public static final String AddWarnBeforeOverwrite = "Add.WarnBeforeOverwrite";
	public static final String AddSaveFullPath = "Add.SaveFullPath";
	public static final String AddSaveRelativePath = "Add.SaveRelativePath";
	public static final String ExtractWarnBeforeOverwrite = "Extract.WarnBeforeOverwrite";
	public static final String ExtractUsePath = "Extract.UsePath";
	
	//DND preferences
	public static final String DNDDropSaveFullPath = "DND.Drop.SaveFullPath";
	/**
	 * The drag-and-drop keys are used by DNDPreferencePage; the full and relative pair backs one
	 * radio group.
	 */
	public static final String DNDDropSaveRelativePath = "DND.Drop.SaveRelativePath";
	public static final String DNDDragUsePath = "DND.Drag.UsePath";
	
	//Appearance preferences
	public static final String ColumnNameLength = "Appearance.Column.Name.Length";
	/**
	 * The column and window keys have integer defaults in Preferences rather than boolean ones.
	 */
	public static final String ColumnTypeLength = "Appearance.Column.Type.Length";
	public static final String ColumnModifiedLength = "Appearance.Modified.Name.Length";
	public static final String ColumnSizeLength = "Appearance.Column.Size.Length";
	public static final String ColumnRatioLength = "Appearance.Column.Ratio.Length";
	public static final String ColumnCompressedLength = "Appearance.Column.Compressed.Length";
	public static final String ColumnCRCLength = "Appearance.Column.CRC.Length";
	public static final String ColumnPathLength = "Appearance.Column.Path.Length";
	public static final String WindowWidth = "Appearance.Window.Width";
	public static final String WindowHeight = "Appearance.Window.Height";
	
	//Developer preferences
	public static final String DeveloperDNDEventDelay = "Developer.DND.EventDelay";
}
