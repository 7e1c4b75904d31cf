/*
 * Recycles FileHandle objects on a synchronized stack: get pops one or makes a new one, and
 * FileHandle.free pushes it back.
 */
package com.sun.cldc.io.j2me.storage;

import java.util.Stack;

public class FileHandlePool {
	private static final Stack<FileHandle> pool = new Stack<FileHandle>();

	public static synchronized FileHandle get() {
		return pool.isEmpty() ? new FileHandle() : pool.pop();
	}

	static synchronized void put(FileHandle h) {
		pool.push(h);
	}
}
