package com.talvetec.net.tcpip.tcp;

import java.io.IOException;
import java.net.TCPConnection;
import java.net.TCPSegment;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import com.talvetec.net.tcpip.NetMngr;

/**
 * The TCP layer: the table of connections, local port numbers, and the one stack thread that
 * runs timers, zero-time output and received segments. A segment sent while a connection's mutex
 * is held is therefore never handled on the sending thread.
 */
public class TCP {
	public static final int MAX_SEGMENT_SIZE = 1460;
	/** how long an active open may wait for its SYN to be acknowledged */
	public static final int OPEN_TIMEOUT = 30000;
	private static final int FIRST_LOCAL_PORT = 1024;
	private static final int LAST_LOCAL_PORT = 65535;

	private static final Object lock = new Object();

	public static final TCP instance = new TCP();
	public static final Timer timer = new Timer();
	public static final Output output = new Output();

	private final List<TCPConnection> connections = new ArrayList<TCPConnection>();
	private final LinkedList<TCPSegment> received = new LinkedList<TCPSegment>();
	private int nextLocalPort = FIRST_LOCAL_PORT;

	/** Events that run at their time: RETRANSMIT, PERSIST, TIMEOUT, OPENTIMEOUT, DELETE... */
	public static class Timer {
		private final List<TCPEvent> events = new ArrayList<TCPEvent>();

		public void setEvent(int ms, TCPEvent e) {
			synchronized (lock) {
				e.setAt = System.currentTimeMillis();
				e.dueAt = e.setAt + ms;
				events.add(e);
				lock.notifyAll();
			}
		}

		/** ms before an event of the same connection and name fires, or -1 when none is set. */
		public int timeLeft(TCPEvent e) {
			synchronized (lock) {
				for (TCPEvent t : events) {
					if (t.connection == e.connection && t.name.equals(e.name)) {
						return (int) Math.max(0, t.dueAt - System.currentTimeMillis());
					}
				}
				return -1;
			}
		}

		/** Removes the connection's events of that name; returns ms since the first was set, or -1. */
		public int clearEvent(TCPConnection conn, String name) {
			synchronized (lock) {
				int elapsed = -1;
				for (Iterator<TCPEvent> i = events.iterator(); i.hasNext();) {
					TCPEvent t = i.next();
					if (t.connection == conn && t.name.equals(name)) {
						if (elapsed == -1) {
							elapsed = (int) (System.currentTimeMillis() - t.setAt);
						}
						i.remove();
					}
				}
				return elapsed;
			}
		}

		public void killTimers(TCPConnection conn) {
			synchronized (lock) {
				events.removeIf(t -> t.connection == conn);
			}
		}

		/** The earliest due event, removed, or null when none is due yet. */
		TCPEvent takeDue(long now) {
			TCPEvent first = null;
			for (TCPEvent t : events) {
				if (first == null || t.dueAt < first.dueAt) {
					first = t;
				}
			}
			if (first != null && first.dueAt <= now) {
				events.remove(first);
				return first;
			}
			return null;
		}

		long nextDue() {
			long due = Long.MAX_VALUE;
			for (TCPEvent t : events) {
				due = Math.min(due, t.dueAt);
			}
			return due;
		}
	}

	/** Zero-time output events, run in order as soon as the stack thread is free. */
	public static class Output {
		private final LinkedList<TCPEvent> events = new LinkedList<TCPEvent>();

		public void sendEvent(TCPEvent e) {
			synchronized (lock) {
				events.addLast(e);
				lock.notifyAll();
			}
		}
	}

	private TCP() {
		Thread t = new Thread(this::runStack, "TCP stack");
		t.setDaemon(true);
		t.start();
	}

	/** Arms the open timeout of an active open; acked() clears it with the SYN's ack. */
	public static void setClient(TCPConnection conn) {
		timer.setEvent(OPEN_TIMEOUT, TCPEvent.newObject("OPENTIMEOUT", conn, OPEN_TIMEOUT));
	}

	public int getNextLocalPort() {
		synchronized (lock) {
			while (true) {
				int p = nextLocalPort;
				nextLocalPort = (p == LAST_LOCAL_PORT) ? FIRST_LOCAL_PORT : p + 1;
				boolean used = false;
				for (TCPConnection c : connections) {
					used |= c.getLocalPort() == p;
				}
				if (!used) {
					return p;
				}
			}
		}
	}

	public boolean connectionExists(TCPConnection conn) {
		synchronized (lock) {
			for (TCPConnection c : connections) {
				if (c.isServerSocket() == conn.isServerSocket() && c.getPort() == conn.getPort()
						&& c.getLocalPort() == conn.getLocalPort() && c.getIpAddress() == conn.getIpAddress()
						&& c.getLocalAddress() == conn.getLocalAddress()) {
					return true;
				}
			}
			return false;
		}
	}

	public void addConnection(TCPConnection conn) {
		synchronized (lock) {
			if (!connections.contains(conn)) {
				connections.add(conn);
			}
		}
	}

	public void removeConnection(TCPConnection conn) {
		synchronized (lock) {
			connections.remove(conn);
		}
	}

	/** Puts conn in old's place in one step, so that no segment of theirs finds neither. */
	public void replaceConnection(TCPConnection old, TCPConnection conn) {
		synchronized (lock) {
			connections.remove(old);
			connections.add(conn);
		}
	}

	/** Completes the segment's headers and hands its frame to the IP layer. */
	public void send(TCPSegment segment) throws IOException {
		if (segment.packet == null) {
			throw new IOException("segment without a packet");
		}
		segment.writeHeaders();
		byte[] frame = segment.packet.getFrame();
		segment.free();
		NetMngr.instance().send(frame, frame.length);
	}

	/** A segment from the IP layer; the stack thread handles it. */
	public void input(TCPSegment segment) {
		synchronized (lock) {
			received.addLast(segment);
			lock.notifyAll();
		}
	}

	/** The connection the segment belongs to, else a listener on its port, else none. */
	private TCPConnection find(TCPSegment segment) {
		synchronized (lock) {
			for (TCPConnection c : connections) {
				if (!c.isServerSocket() && c.matchAddress(segment)) {
					return c;
				}
			}
			for (TCPConnection c : connections) {
				if (c.isServerSocket() && c.getLocalPort() == segment.dport
						&& (c.getLocalAddress() == 0 || c.getLocalAddress() == segment.dstAddress)) {
					return c;
				}
			}
			return null;
		}
	}

	private void runStack() {
		while (true) {
			TCPEvent event = null;
			TCPSegment segment = null;
			synchronized (lock) {
				while (true) {
					long now = System.currentTimeMillis();
					if (!output.events.isEmpty()) {
						event = output.events.removeFirst();
					} else if (!received.isEmpty()) {
						segment = received.removeFirst();
					} else {
						event = timer.takeDue(now);
					}
					if (event != null || segment != null) {
						break;
					}
					long wait = timer.nextDue() - now;
					try {
						lock.wait(Math.max(1, Math.min(wait, 60000)));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			try {
				if (segment != null) {
					handle(segment);
				} else {
					run(event);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	private void handle(TCPSegment segment) {
		TCPConnection conn = find(segment);
		if (conn == null) {
			TCPConnection.reset(segment);
			return;
		}
		conn.await();
		try {
			conn.receive(segment);
		} finally {
			conn.signal();
		}
	}

	/** Runs the event under its connection's mutex, unless the connection has gone. */
	private void run(TCPEvent event) {
		TCPConnection conn = event.connection;
		boolean active;
		synchronized (lock) {
			active = conn != null && connections.contains(conn);
		}
		if (active) {
			conn.await();
			try {
				conn.executeEvent(event);
			} finally {
				conn.signal();
			}
		}
		event.free();
	}
}
