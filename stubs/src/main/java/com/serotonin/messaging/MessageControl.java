package com.serotonin.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import com.serotonin.util.queue.ByteQueue;

/**
 * Stand-in for an outside messaging library: sends requests through a transport and waits for
 * the parser's response, up to timeout ms, trying again retries times.
 */
public class MessageControl {
	private int retries = 2;
	private int timeout = 500;
	private StreamTransport transport;
	private MessageParser parser;
	private WaitingRoomKeyFactory keyFactory;
	private final ByteQueue queue = new ByteQueue();
	private WaitingRoomKey waiting;
	private IncomingResponseMessage response;

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * The handler argument is ignored in this stub, so incoming request messages are parsed and
	 * dropped without an answer. The library's MessageControl passes such requests to the handler.
	 */
	public void start(StreamTransport transport, MessageParser parser, RequestHandler handler,
			WaitingRoomKeyFactory keyFactory) {
		this.transport = transport;
		this.parser = parser;
		this.keyFactory = keyFactory;
		transport.setConsumer(this);
	}

	public IncomingResponseMessage send(OutgoingRequestMessage request) throws IOException {
		if (!request.expectsResponse()) {
			transport.write(request.getMessageData());
			return null;
		}
		WaitingRoomKey key = keyFactory.createWaitingRoomKey(request);
		for (int attempt = 0; attempt <= retries; attempt++) {
			synchronized (this) {
				waiting = key;
				response = null;
			}
			transport.write(request.getMessageData());
			synchronized (this) {
				long end = System.currentTimeMillis() + timeout;
				long left;
				while (response == null && (left = end - System.currentTimeMillis()) > 0) {
					try {
						wait(left);
					} catch (InterruptedException e) {
						throw new InterruptedIOException("interrupted");
					}
				}
				waiting = null;
				if (response != null) {
					return response;
				}
			}
		}
		throw new InterruptedIOException("no response within " + timeout + " ms after "
				+ (retries + 1) + " tries");
	}

	synchronized void data(byte[] b, int len) {
		queue.push(b, 0, len);
		try {
			IncomingMessage msg;
			while (queue.size() > 0 && (msg = parser.parseMessage(queue)) != null) {
				if (msg instanceof IncomingResponseMessage && waiting != null
						&& waiting.equals(keyFactory.createWaitingRoomKey((IncomingResponseMessage) msg))) {
					response = (IncomingResponseMessage) msg;
					notifyAll();
				}
			}
		} catch (Exception e) {
			// bytes the parser can't take are dropped
			queue.clear();
		}
	}
}
