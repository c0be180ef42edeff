/*
 * Wraps a ZipEntry read from an archive, splitting its name into file name, parent and path with
 * java.io.File and adding a compression ratio.
 */
package org.lorrodor.archive;

import java.io.File;
import java.util.zip.ZipEntry;

public class ZipArchiveEntry extends ZipEntry implements IArchiveEntry
{
	private String name, parent, path;

	private float ratio;

	public ZipArchiveEntry(ZipEntry e)
	{
		super(e);

		File file = new File(e.getName());

		this.name = file.getName();
		this.parent = file.getParent();
		this.path = file.getPath();

		// The ratio is the fraction saved: 100 bytes stored as 25 gives 0.75. An entry whose
		// compressed size is not below its size gets 0.
		if (e.getCompressedSize() < e.getSize())
		{
			this.ratio = 1.0f - ((float)e.getCompressedSize() / e.getSize());
		}
		else
		{
			this.ratio = 0.0f;
		}
	}

	/**
	 * Overrides ZipEntry.getName to return only the last path component rather than the full entry
	 * name.
	 */
	public String getName()
	{
		return this.name;
	}

	public String getParent()
	{
		return this.parent;
	}

	public String getPath()
	{
		return this.path;
	}

	public float getRatio()
	{
		return this.ratio;
	}
}
