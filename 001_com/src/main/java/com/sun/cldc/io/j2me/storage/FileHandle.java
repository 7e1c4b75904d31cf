package com.sun.cldc.io.j2me.storage;

import java.io.IOException;

import com.talvetec.util.Reusable;

/**
 * An open file of the store: a position in a chain of blocks.
 */
public class FileHandle implements Reusable {
	private FileSystem fs;
	private int firstBlock = -1;
	private boolean writable;
	private boolean modified;
	private int pos;
	// the block that holds chain index curIndex, so that sequential access does not walk the chain
	private int curBlock;
	private int curIndex;

	FileHandle() {
	}

	/**
	 * Opens the file that starts at block. A file that is not existing is made empty first.
	 */
	public void init(int block, boolean existing, boolean writable) throws IOException {
		fs = FileSystem.Instance();
		firstBlock = block;
		this.writable = writable;
		modified = false;
		pos = 0;
		curBlock = block;
		curIndex = 0;
		if (!existing) {
			int rest = fs.link(block);
			if (rest > 0) {
				fs.delete(rest);
			}
			fs.newFile(block);
		}
	}

	public void close() throws IOException {
		if (modified) {
			fs.setFileTime(firstBlock, System.currentTimeMillis());
			modified = false;
		}
	}

	public int lengthOf() throws IOException {
		return fs.fileLength(firstBlock);
	}

	public long timeOf() throws IOException {
		return fs.fileTime(firstBlock);
	}

	public void Seek(int newPosition) throws IOException {
		if (newPosition < 0 || newPosition > lengthOf()) {
			throw new IOException("seek outside file: " + newPosition);
		}
		pos = newPosition;
	}

	public int currentPosition() {
		return pos;
	}

	public int read() throws IOException {
		if (pos >= lengthOf()) {
			return -1;
		}
		int offset = pos + FileSystem.FILE_HEADER;
		int b = fs.dataByte(blockOf(offset, false), offset % FileSystem.DATA_PER_BLOCK);
		pos++;
		return b;
	}

	/**
	 * @return the number of bytes read, or -1 at the end of the file
	 */
	public int readBytes(byte[] b, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int c = read();
			if (c == -1) {
				return (n == 0) ? -1 : n;
			}
			b[off + n++] = (byte) c;
		}
		return n;
	}

	public void write(byte b) throws IOException {
		if (!writable) {
			throw new IOException("file opened read only");
		}
		int offset = pos + FileSystem.FILE_HEADER;
		fs.setDataByte(blockOf(offset, true), offset % FileSystem.DATA_PER_BLOCK, b);
		pos++;
		if (pos > lengthOf()) {
			fs.setFileLength(firstBlock, pos);
		}
		modified = true;
	}

	/** The block that holds the data byte at offset, extending the chain when grow is set. */
	private int blockOf(int offset, boolean grow) throws IOException {
		int index = offset / FileSystem.DATA_PER_BLOCK;
		if (index < curIndex) {
			curBlock = firstBlock;
			curIndex = 0;
		}
		while (curIndex < index) {
			int next = fs.link(curBlock);
			if (next == FileSystem.LINK_END) {
				if (!grow) {
					throw new IOException("file chain broken");
				}
				next = fs.allocate();
				fs.setLink(curBlock, next);
			}
			curBlock = next;
			curIndex++;
		}
		return curBlock;
	}

	public boolean free() {
		fs = null;
		firstBlock = -1;
		writable = false;
		modified = false;
		pos = 0;
		FileHandlePool.put(this);
		return true;
	}
}
