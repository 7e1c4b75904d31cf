package com.talvetec.net.tcpip.tcp;

import java.net.TCPConnection;

/**
 * A named event for a connection, run by the stack thread when its time comes.
 */
public class TCPEvent {
	public String name;
	TCPConnection connection;
	long setAt;
	long dueAt;

	protected TCPEvent(String name, TCPConnection connection) {
		this.name = name;
		this.connection = connection;
	}

	public static TCPEvent newObject(String name, TCPConnection connection, int ms) {
		TCPEvent e = new TCPEvent(name, connection);
		e.setAt = System.currentTimeMillis();
		e.dueAt = e.setAt + ms;
		return e;
	}

	public static TCPEvent newObject(String name, TCPConnection connection) {
		return newObject(name, connection, 0);
	}

	public void free() {
		connection = null;
	}
}
