/*
 * Recycles ByteString instances on a synchronized stack: get pops one or makes a new one, and
 * ByteString.free pushes it back.
 */
package com.sun.cldc.io.j2me.storage;

import java.util.Stack;

public class ByteStringPool {
	private static final Stack<ByteString> pool = new Stack<ByteString>();

	public static synchronized ByteString get() {
		return pool.isEmpty() ? new ByteString() : pool.pop();
	}

	static synchronized void put(ByteString h) {
		pool.push(h);
	}
}
