package com.sun.cldc.io.j2me.storage;

import java.io.IOException;

import com.talvetec.util.RawData;

/**
 * The store behind JEM_Storage: a raw memory region cut into blocks. Each block starts with a
 * link word: 0 for a free block, -1 for the last block of a chain, else the next block's id. A
 * file is a chain of blocks whose data starts with its length and time. The root directory is
 * block 0; a directory is a file of fixed-size entries.
 */
public class FileSystem {
	static final int STORE_BASE = 0x30000000;
	static final int BLOCK_SIZE = 128;
	static final int NUM_BLOCKS = 1024;
	static final int LINK_FREE = 0;
	static final int LINK_END = -1;
	static final int DATA_PER_BLOCK = BLOCK_SIZE - 4;
	/** length (4 bytes) and time (8 bytes) at the start of every file's data */
	static final int FILE_HEADER = 12;

	private static FileSystem instance;

	private final RawData mem = new RawData(STORE_BASE, BLOCK_SIZE * NUM_BLOCKS);

	private FileSystem() {
	}

	/**
	 * The store, with an empty root directory made on first use.
	 */
	public static synchronized FileSystem Instance() throws IOException {
		if (instance == null) {
			FileSystem fs = new FileSystem();
			if (fs.link(0) == LINK_FREE) {
				fs.newFile(0);
			}
			instance = fs;
		}
		return instance;
	}

	/** Free bytes: the data room of every free block. */
	public long availableSpace() throws IOException {
		long free = 0;
		for (int b = 1; b < NUM_BLOCKS; b++) {
			if (link(b) == LINK_FREE) {
				free += DATA_PER_BLOCK;
			}
		}
		return free;
	}

	/** Frees the chain that starts at firstBlock. The root is never freed. */
	public void delete(int firstBlock) throws IOException {
		int b = firstBlock;
		while (b > 0) {
			int next = link(b);
			setLink(b, LINK_FREE);
			b = next;
		}
	}

	int link(int block) throws IOException {
		return mem.u4(block * BLOCK_SIZE);
	}

	void setLink(int block, int next) throws IOException {
		mem.u4set(block * BLOCK_SIZE, next);
	}

	/** Makes block a one-block empty file, stamped with the current time. */
	void newFile(int block) throws IOException {
		setLink(block, LINK_END);
		mem.u4set(block * BLOCK_SIZE + 4, 0);
		mem.u8set(block * BLOCK_SIZE + 8, System.currentTimeMillis());
	}

	/** Takes a free block, marked as the end of a chain. */
	int allocate() throws IOException {
		for (int b = 1; b < NUM_BLOCKS; b++) {
			if (link(b) == LINK_FREE) {
				setLink(b, LINK_END);
				return b;
			}
		}
		throw new IOException("storage full");
	}

	int dataByte(int block, int offset) throws IOException {
		return mem.u1(block * BLOCK_SIZE + 4 + offset);
	}

	void setDataByte(int block, int offset, int val) throws IOException {
		mem.u1set(block * BLOCK_SIZE + 4 + offset, val);
	}

	int fileLength(int firstBlock) throws IOException {
		return mem.u4(firstBlock * BLOCK_SIZE + 4);
	}

	void setFileLength(int firstBlock, int length) throws IOException {
		mem.u4set(firstBlock * BLOCK_SIZE + 4, length);
	}

	long fileTime(int firstBlock) throws IOException {
		return mem.u8(firstBlock * BLOCK_SIZE + 8);
	}

	void setFileTime(int firstBlock, long time) throws IOException {
		mem.u8set(firstBlock * BLOCK_SIZE + 8, time);
	}
}
