/*
 * Recycles DirectoryHandle objects on a synchronized stack: get pops one or makes a new one, and
 * DirectoryHandle.free pushes it back.
 */
package com.sun.cldc.io.j2me.storage;

import java.util.Stack;

public class DirectoryHandlePool {
	private static final Stack<DirectoryHandle> pool = new Stack<DirectoryHandle>();

	public static synchronized DirectoryHandle get() {
		return pool.isEmpty() ? new DirectoryHandle() : pool.pop();
	}

	static synchronized void put(DirectoryHandle h) {
		pool.push(h);
	}
}
