package com.talvetec.net.tcpip;

import java.net.TCPConnection;
import java.net.TCPInputBuffer;
import java.net.TCPOutputBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Pool of the stack's objects by type: 6 TCPConnection, 8 TCPInputBuffer, 9 TCPOutputBuffer.
 * Connections are always new, because an accepted connection shares its semaphores with the one
 * it was copied from.
 */
public class ObjectPool {
	public static final int TCP_CONNECTION = 6;
	public static final int TCP_INPUT_BUFFER = 8;
	public static final int TCP_OUTPUT_BUFFER = 9;

	private static final ObjectPool pool = new ObjectPool();

	private final List<Object> inputBuffers = new ArrayList<Object>();
	private final List<Object> outputBuffers = new ArrayList<Object>();

	public static ObjectPool instance() {
		return pool;
	}

	public synchronized Object getObject(int type) {
		switch (type) {
		case TCP_CONNECTION:
			return new TCPConnection();
		case TCP_INPUT_BUFFER:
			return inputBuffers.isEmpty() ? new TCPInputBuffer() : inputBuffers.remove(inputBuffers.size() - 1);
		case TCP_OUTPUT_BUFFER:
			return outputBuffers.isEmpty() ? new TCPOutputBuffer() : outputBuffers.remove(outputBuffers.size() - 1);
		default:
			throw new IllegalArgumentException("unknown pool type " + type);
		}
	}

	public synchronized void freeObject(Object o, int type) {
		if (type == TCP_INPUT_BUFFER) {
			inputBuffers.add(o);
		} else if (type == TCP_OUTPUT_BUFFER) {
			outputBuffers.add(o);
		}
	}
}
