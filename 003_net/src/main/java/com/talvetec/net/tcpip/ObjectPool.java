package com.talvetec.net.tcpip;

import java.net.TCPConnection;
import java.net.TCPInputBuffer;
import java.net.TCPOutputBuffer;

/**
 * Pool of the stack's objects by type: 6 TCPConnection, 8 TCPInputBuffer, 9 TCPOutputBuffer.
 * Every object is new: an accepted connection shares its semaphores with the one it was copied
 * from, and a connection may free its buffers twice (abort, then close), so nothing freed is
 * handed out again.
 */
public class ObjectPool {
	public static final int TCP_CONNECTION = 6;
	public static final int TCP_INPUT_BUFFER = 8;
	public static final int TCP_OUTPUT_BUFFER = 9;

	private static final ObjectPool pool = new ObjectPool();

	public static ObjectPool instance() {
		return pool;
	}

	public Object getObject(int type) {
		switch (type) {
		case TCP_CONNECTION:
			return new TCPConnection();
		case TCP_INPUT_BUFFER:
			return new TCPInputBuffer();
		case TCP_OUTPUT_BUFFER:
			return new TCPOutputBuffer();
		default:
			throw new IllegalArgumentException("unknown pool type " + type);
		}
	}

	public void freeObject(Object o, int type) {
	}
}
