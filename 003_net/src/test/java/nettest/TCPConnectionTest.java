/*
 * Each test starts with a listening server and a client already connected to it, whose accepted
 * end is in accepted. The @After method closes only the server, so every test closes its own
 * client and accepted connections. connectTo accepts on a separate thread while the calling thread
 * connects, and the tests use it again for later connections to the same server.
 */
package nettest;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;
import java.net.TCPConnection;
import java.net.TCPServerConnection;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talvetec.net.tcpip.Header;
import com.talvetec.net.tcpip.tcp.TCPEvent;

/**
 * Plays the VM socket classes' part: a listening connection and a client over the loopback.
 */
public class TCPConnectionTest {
	/**
	 * Also the address the client is expected to report for SO_BINDADDR.
	 */
	static final int LOCALHOST = Header.reverseByteOrder(0x7F000001);

	private TCPServerConnection server;
	private TCPConnection client;
	private TCPConnection accepted;

	@Before
	public void connect() throws Exception {
		server = new TCPServerConnection();
		server.create(true);
		server.bind(0, 0);
		server.listen(2);
		accepted = new TCPConnection();
		client = connectTo(accepted);
	}

	/** Connects a new client to the server, which accepts it into the given connection. */
	private TCPConnection connectTo(TCPConnection into) throws Exception {
		// accept runs on its own thread because it blocks until the connect below finishes the
		// handshake.
		Thread acceptor = new Thread(() -> {
			try {
				server.accept(into);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		acceptor.start();
		TCPConnection c = new TCPConnection();
		c.create(true);
		c.connect(LOCALHOST, server.getLocalPort());
		// With the 5 s limit, an accept that never returns fails the assertion instead of hanging
		// the test.
		acceptor.join(5000);
		assertFalse(acceptor.isAlive());
		return c;
	}

	@After
	public void closeServer() throws IOException {
		server.close();
	}

	@Test
	public void connectsExchangesBothWaysAndCloses() throws Exception {
		// The accepted side's remote port is the client's local port, and its local port is the
		// listening port.
		assertEquals(client.getLocalPort(), accepted.getPort());
		assertEquals(server.getLocalPort(), accepted.getLocalPort());
		client.getOutputStream().write("ping\n".getBytes("US-ASCII"));
		assertEquals("ping", NetExample.readLine(accepted.getInputStream()));
		accepted.getOutputStream().write("pong\n".getBytes("US-ASCII"));
		InputStream in = client.getInputStream();
		assertEquals("pong", NetExample.readLine(in));
		// "xy" ends with no newline, so it is checked with available() instead of readLine. The
		// data arrives asynchronously, so the loop polls for up to 2 s until both bytes are
		// counted.
		accepted.getOutputStream().write("xy".getBytes("US-ASCII"));
		long end = System.currentTimeMillis() + 2000;
		while (client.available() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertEquals(2, client.available());

		// the close handshake: the client's FIN reaches the other side as the end of input
		client.close();
		InputStream ain = accepted.getInputStream();
		assertEquals(-1, ain.read());
		accepted.close();
		// A write after close has to throw IOException, and the empty catch is the passing case.
		try {
			client.getOutputStream().write(1);
			fail("wrote after close");
		} catch (IOException e) {
		}
	}

	@Test
	public void aWriteLargerThanTheWindowArrivesWhole() throws Exception {
		// The 100000 bytes exceed the receiver's window. The fixed seed 1 gives the same data on
		// every run.
		byte[] data = new byte[100000];
		new Random(1).nextBytes(data);
		// The write blocks until the reader below opens the window, so it runs on its own thread.
		Thread writer = new Thread(() -> {
			try {
				client.getOutputStream().write(data);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		writer.start();
		Thread.sleep(300); // the receiver's window fills and the sender waits
		InputStream in = accepted.getInputStream();
		byte[] got = new byte[data.length];
		int n = 0;
		while (n < got.length) {
			int r = in.read(got, n, got.length - n);
			// A result of -1 or 0 would leave the loop short of the full length or spin forever,
			// so every read must return at least one byte.
			assertTrue(r > 0);
			n += r;
		}
		writer.join(5000);
		assertArrayEquals(data, got);
		client.close();
		accepted.close();
	}

	@Test
	public void readTimesOutAndOptionsAreChecked() throws Exception {
		// With SO_TIMEOUT at 200 ms, a read on a connection with no pending data throws
		// SocketTimeoutException instead of blocking.
		client.setOption(SocketOptions.SO_TIMEOUT, 200);
		assertEquals(200, client.getOption(SocketOptions.SO_TIMEOUT));
		try {
			client.getInputStream().read();
			fail("no timeout");
		} catch (SocketTimeoutException e) {
		}
		// the connection still works after a timeout
		accepted.getOutputStream().write(7);
		assertEquals(7, client.getInputStream().read());

		client.setOption(SocketOptions.TCP_NODELAY, Boolean.TRUE);
		assertEquals(Boolean.TRUE, client.getOption(SocketOptions.TCP_NODELAY));
		// SO_LINGER takes a time as an Integer, or Boolean.FALSE to turn it off.
		client.setOption(SocketOptions.SO_LINGER, 1000);
		assertEquals(1000, client.getOption(SocketOptions.SO_LINGER));
		client.setOption(SocketOptions.SO_LINGER, Boolean.FALSE);
		assertEquals(Boolean.FALSE, client.getOption(SocketOptions.SO_LINGER));
		assertEquals(LOCALHOST, client.getOption(SocketOptions.SO_BINDADDR));
		// Rejected: a negative timeout, a non-Integer timeout, an Integer for TCP_NODELAY where a
		// Boolean is expected, a String for SO_LINGER, and any value for SO_BINDADDR. Each of
		// these must throw SocketException.
		Object[][] bad = {{SocketOptions.SO_TIMEOUT, -1}, {SocketOptions.SO_TIMEOUT, "x"},
				{SocketOptions.TCP_NODELAY, 1}, {SocketOptions.SO_LINGER, "x"}, {SocketOptions.SO_BINDADDR, 0}};
		for (Object[] b : bad) {
			try {
				client.setOption((Integer) b[0], b[1]);
				fail("accepted " + b[1]);
			} catch (SocketException e) {
			}
		}
		client.close();
		accepted.close();
	}

	@Test
	public void aPortNobodyListensOnRefuses() throws Exception {
		TCPConnection c = new TCPConnection();
		c.create(true);
		try {
			// Nothing listens on port 9, so connect has to fail with ConnectException.
			c.connect(LOCALHOST, 9);
			fail("connected to a closed port");
		} catch (ConnectException e) {
		}
		c.close(); // as a caller's finally block does; later connections still work
		TCPConnection second = new TCPConnection();
		// A fresh connection on the same server still carries data both ways after the refused
		// attempt.
		TCPConnection third = connectTo(second);
		third.getOutputStream().write("new\n".getBytes("US-ASCII"));
		assertEquals("new", NetExample.readLine(second.getInputStream()));
		second.getOutputStream().write("back\n".getBytes("US-ASCII"));
		assertEquals("back", NetExample.readLine(third.getInputStream()));
		client.close();
		accepted.close();
	}

	/** Meets a retransmit timeout while sending, just after the peer has closed its window. */
	static class ZeroWindowConnection extends TCPConnection {
		boolean retransmitTimeoutProbes() {
			await();
			try {
				swindow = 0;
				ostate = XMIT;
				executeEvent(TCPEvent.newObject("RETRANSMIT", this));
				return ostate == PERSIST;
			} finally {
				signal();
			}
		}
	}

	@Test
	public void aRetransmitTimeoutAtAZeroWindowProbesTheWindow() throws Exception {
		ZeroWindowConnection zero = new ZeroWindowConnection();
		// Accepting into zero makes it a live connection before the event is run on it.
		TCPConnection other = connectTo(zero);
		assertTrue(zero.retransmitTimeoutProbes());
		other.close();
		zero.close();
		client.close();
		accepted.close();
	}
}
