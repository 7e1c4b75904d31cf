/*
 * Holds one directory entry's name, type and block id, filled in by set and recycled through
 * DirEntryPool. Its free method resets it to no name, file type and block -1 before returning it
 * to the pool.
 */
package com.sun.cldc.io.j2me.storage;

import com.talvetec.util.Reusable;

/**
 * One entry of a directory, as DirectoryHandle reads it.
 */
public class DirEntry implements Reusable {
	static final int TYPE_FILE = 0;
	static final int TYPE_DIRECTORY = 1;

	private String name;
	private int type;
	private int blockId = -1;

	DirEntry() {
	}

	void set(String name, int type, int blockId) {
		this.name = name;
		this.type = type;
		this.blockId = blockId;
	}

	/**
	 * A freed entry has a null name and so matches no string.
	 */
	public boolean compare(ByteString s) {
		return name != null && name.equals(s.toString());
	}

	public String getName() {
		return name;
	}

	public boolean isDirectory() {
		return type == TYPE_DIRECTORY;
	}

	public int getBlockId() {
		return blockId;
	}

	public boolean free() {
		set(null, TYPE_FILE, -1);
		DirEntryPool.put(this);
		return true;
	}
}
