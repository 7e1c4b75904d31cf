package com.sun.cldc.io.j2me.storage;

import java.io.IOException;

import com.talvetec.util.Reusable;

/**
 * A directory of the store: a file of fixed-size entries, each a block id (4 bytes), a type (0
 * file, 1 directory), a name length and up to NAME_MAX name bytes.
 */
public class DirectoryHandle implements Reusable {
	static final int NAME_MAX = 26;
	static final int ENTRY_SIZE = 6 + NAME_MAX;

	private final FileHandle dir = new FileHandle();
	private final DirEntry scratch = new DirEntry();
	private int dirBlock = -1;
	private int index;

	DirectoryHandle() {
	}

	public void init(int block) throws IOException {
		dirBlock = block;
		dir.init(block, true, true);
		index = 0;
	}

	/**
	 * @return the block of the directory that holds the path's last element ("/a/b/" gives /a/b
	 *         itself, "/x" the root), or -1 when an element on the way is missing
	 */
	public int LookupDirectory(String path) throws IOException {
		int block = 0;
		int last = path.lastIndexOf('/');
		int start = 0;
		while (start < last) {
			int end = path.indexOf('/', start);
			if (end > start) {
				init(block);
				int i = indexOf(path.substring(start, end));
				if (i < 0) {
					return -1;
				}
				readEntry(i, scratch);
				if (!scratch.isDirectory()) {
					return -1;
				}
				block = scratch.getBlockId();
			}
			start = end + 1;
		}
		return block;
	}

	public int LookupDirectory(ByteString path) throws IOException {
		return LookupDirectory(path.toString());
	}

	public boolean FindFirst(DirEntry de) throws IOException {
		index = 0;
		return FindNext(de);
	}

	public boolean FindNext(DirEntry de) throws IOException {
		if (index >= count()) {
			return false;
		}
		readEntry(index++, de);
		return true;
	}

	/**
	 * Adds an entry of the given type (0 file, 1 directory) whose block is a new empty file.
	 *
	 * @return the new entry's block id
	 */
	public int CreateDirEntry(ByteString name, int type) throws IOException {
		String s = name.toString();
		if (s.length() == 0 || s.length() > NAME_MAX || s.indexOf('/') >= 0) {
			throw new IOException("invalid name: " + s);
		}
		if (indexOf(s) >= 0) {
			throw new IOException("exists: " + s);
		}
		FileSystem fs = FileSystem.Instance();
		int block = fs.allocate();
		fs.newFile(block);
		writeEntry(count(), block, type, s);
		return block;
	}

	/**
	 * Removes the entry; the last entry takes its place. A directory that still has entries stays.
	 *
	 * @return the block id of the removed entry, for FileSystem.delete
	 */
	public int DeleteDirEntry(ByteString name) throws IOException {
		int i = indexOf(name.toString());
		if (i < 0) {
			throw new IOException("not found: " + name);
		}
		readEntry(i, scratch);
		int block = scratch.getBlockId();
		if (scratch.isDirectory() && FileSystem.Instance().fileLength(block) > 0) {
			throw new IOException("directory not empty: " + name);
		}
		int last = count() - 1;
		if (i != last) {
			readEntry(last, scratch);
			writeEntry(i, scratch.getBlockId(),
					scratch.isDirectory() ? DirEntry.TYPE_DIRECTORY : DirEntry.TYPE_FILE, scratch.getName());
		}
		FileSystem.Instance().setFileLength(dirBlock, last * ENTRY_SIZE);
		return block;
	}

	public void rename(String oldName, String newName) throws IOException {
		int i = indexOf(oldName);
		if (i < 0) {
			throw new IOException("not found: " + oldName);
		}
		if (newName.length() == 0 || newName.length() > NAME_MAX || indexOf(newName) >= 0) {
			throw new IOException("cannot rename to: " + newName);
		}
		readEntry(i, scratch);
		writeEntry(i, scratch.getBlockId(),
				scratch.isDirectory() ? DirEntry.TYPE_DIRECTORY : DirEntry.TYPE_FILE, newName);
	}

	private int count() throws IOException {
		return dir.lengthOf() / ENTRY_SIZE;
	}

	private int indexOf(String name) throws IOException {
		int n = count();
		for (int i = 0; i < n; i++) {
			readEntry(i, scratch);
			if (scratch.getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private void readEntry(int i, DirEntry de) throws IOException {
		dir.Seek(i * ENTRY_SIZE);
		int block = dir.read() | (dir.read() << 8) | (dir.read() << 16) | (dir.read() << 24);
		int type = dir.read();
		int len = dir.read();
		char[] name = new char[len];
		for (int k = 0; k < len; k++) {
			name[k] = (char) dir.read();
		}
		de.set(new String(name), type, block);
	}

	private void writeEntry(int i, int block, int type, String name) throws IOException {
		dir.Seek(i * ENTRY_SIZE);
		for (int k = 0; k < 4; k++) {
			dir.write((byte) (block >> (8 * k)));
		}
		dir.write((byte) type);
		dir.write((byte) name.length());
		for (int k = 0; k < NAME_MAX; k++) {
			dir.write((byte) (k < name.length() ? name.charAt(k) : 0));
		}
		dir.close();
	}

	public boolean free() {
		dirBlock = -1;
		index = 0;
		DirectoryHandlePool.put(this);
		return true;
	}
}
