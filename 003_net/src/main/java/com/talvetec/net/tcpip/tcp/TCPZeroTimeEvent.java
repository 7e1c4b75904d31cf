package com.talvetec.net.tcpip.tcp;

import java.net.TCPConnection;

/**
 * The connection's own output event: "SEND", queued to run as soon as the stack thread is free.
 * Each connection keeps one and reuses it.
 */
public class TCPZeroTimeEvent extends TCPEvent {

	public TCPZeroTimeEvent(TCPConnection connection) {
		super("SEND", connection);
	}

	public void free() {
	}
}
