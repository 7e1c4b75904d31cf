/*
 * Recycles DirEntry objects on a synchronized stack: get pops one or makes a new one, and
 * DirEntry.free pushes it back.
 */
package com.sun.cldc.io.j2me.storage;

import java.util.Stack;

public class DirEntryPool {
	private static final Stack<DirEntry> pool = new Stack<DirEntry>();

	public static synchronized DirEntry get() {
		return pool.isEmpty() ? new DirEntry() : pool.pop();
	}

	static synchronized void put(DirEntry h) {
		pool.push(h);
	}
}
