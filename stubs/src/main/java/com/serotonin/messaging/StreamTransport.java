package com.serotonin.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for an outside messaging library: writes to an output stream and reads the input
 * stream in a daemon thread, handing what it reads to its MessageControl.
 */
public class StreamTransport {
	private final InputStream in;
	private final OutputStream out;
	private MessageControl consumer;
	private volatile boolean running;

	public StreamTransport(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	void setConsumer(MessageControl consumer) {
		this.consumer = consumer;
	}

	public void start(String threadName) {
		running = true;
		Thread t = new Thread(() -> {
			byte[] buf = new byte[256];
			try {
				while (running) {
					int n = in.read(buf);
					if (n > 0 && consumer != null) {
						consumer.data(buf, n);
					}
				}
			} catch (IOException e) {
				// the stream closed: the reader ends
			}
		}, threadName);
		t.setDaemon(true);
		t.start();
	}

	/** The reader ends after its current read, which times out on a serial port. */
	public void stop() {
		running = false;
	}

	public synchronized void write(byte[] data) throws IOException {
		out.write(data);
		out.flush();
	}
}
