/*
 * Reports a reply that could not be parsed as a frame. It keeps the received ByteQueue so a caller
 * can inspect the raw bytes, which also appear in the message.
 */
package com.ralvenor.alpha24j.exception;

import com.serotonin.util.queue.ByteQueue;

/**
 * A resposta recebida não é um frame válido.
 * 
 */
public class InvalidFrameReceivedException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ByteQueue received;

	public InvalidFrameReceivedException(ByteQueue received) {
		super("Invalid frame received: " + received);
		this.received = received;
	}

	public ByteQueue getReceived() {
		return received;
	}
}
