/*
 * Keeps bytes in a growable array under the queue's lock; peeks copy them out, and only popAll and
 * clear empty it.
 */
package com.serotonin.util.queue;

import java.util.Arrays;

/**
 * Stand-in for an outside library's byte queue: a growable FIFO of bytes.
 */
public class ByteQueue {
	private byte[] data;
	private int size;

	public ByteQueue() {
		data = new byte[64];
	}

	public ByteQueue(byte[] b) {
		data = b.clone();
		size = b.length;
	}

	public synchronized void push(byte[] b, int off, int len) {
		if (size + len > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, size + len));
		}
		System.arraycopy(b, off, data, size, len);
		size += len;
	}

	public synchronized int size() {
		return size;
	}

	public synchronized byte peek(int index) {
		if (index < 0 || index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return data[index];
	}

	public synchronized byte[] peek(int index, int length) {
		if (index < 0 || index + length > size) {
			throw new ArrayIndexOutOfBoundsException(index + length);
		}
		return Arrays.copyOfRange(data, index, index + length);
	}

	public synchronized byte[] peekAll() {
		return Arrays.copyOf(data, size);
	}

	public synchronized byte[] popAll() {
		byte[] b = peekAll();
		size = 0;
		return b;
	}

	public synchronized void clear() {
		size = 0;
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < size; i++) {
			sb.append(i > 0 ? "," : "").append(String.format("%02x", data[i] & 0xff));
		}
		return sb.append(']').toString();
	}
}
