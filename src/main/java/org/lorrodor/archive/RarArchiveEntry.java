package org.lorrodor.archive;

import java.io.File;

/**
 * Represents an entry in a RAR archive.
 * 
 * <p>
 * The implementing class provides get and set methods for the necessary entry
 * information.
 */
public class RarArchiveEntry implements IArchiveEntry {

	private long	compressed;
	private long	crc;
	private String	name;
	private String	parent;
	private String	path;
	private float	ratio;
	private long	size;
	private long	time;

	public void setCompressedSize(long compressed) {
		this.compressed = compressed;
	}

	public void setCrc(long crc) {
		this.crc = crc;
	}

	public void setPath(String path) {
		File file = new File(path);
		this.path = path;
		name = file.getName();
		parent = file.getParent();
	}

	/**
	 * Set the ratio between the compressed and uncompressed sizes.
	 * <p>
	 * The ratio is set using these constraints.
	 * <ul>
	 * <li>If set with invalid parameters, the ratio is 0.</li>
	 * <li>If the compressed size is larger, the ratio is 0.</li>
	 * </ul>
	 * Users who set the ratio on their own don't adhere to these constraints.
	 */
	public void setRatio() {
		if (size == 0 || compressed == 0)
			ratio = 0;
		// System may add overhead when compressing
		else if (compressed < size)
			ratio = 1.0f - compressed / (float) size;
		else
			ratio = 0.0f;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getCompressedSize() {
		return compressed;
	}

	public long getCrc() {
		return crc;
	}

	public String getName() {
		return name;
	}

	public String getParent() {
		return parent;
	}

	public String getPath() {
		return path;
	}

	public float getRatio() {
		return ratio;
	}

	public long getSize() {
		return size;
	}

	public long getTime() {
		return time;
	}

}
