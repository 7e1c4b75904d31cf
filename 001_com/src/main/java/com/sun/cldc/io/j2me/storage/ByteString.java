/*
 * Keeps a string whose characters are each cut to one byte. Instances come from ByteStringPool.get
 * and go back through free, which empties them first.
 */
package com.sun.cldc.io.j2me.storage;

import com.talvetec.util.Reusable;

/**
 * A reusable string of byte-wide characters, as names are kept in the store.
 */
public class ByteString implements Reusable {
	private final StringBuilder chars = new StringBuilder();

	ByteString() {
	}

	public int length() {
		return chars.length();
	}

	public char charAt(int i) {
		return chars.charAt(i);
	}

	public void setLength(int len) {
		chars.setLength(len);
	}

	public void append(char c) {
		// Keeps only the low 8 bits, so 0x263A is stored as 0x3A.
		chars.append((char) (c & 0xff));
	}

	public void append(String s) {
		for (int i = 0; i < s.length(); i++) {
			append(s.charAt(i));
		}
	}

	public void reverse() {
		chars.reverse();
	}

	public void init(String s) {
		chars.setLength(0);
		append(s);
	}

	public String toString() {
		return chars.toString();
	}

	public boolean free() {
		chars.setLength(0);
		ByteStringPool.put(this);
		return true;
	}
}
