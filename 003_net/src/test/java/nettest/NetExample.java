/*
 * Runs one loopback session end to end. main binds with port 0 and listens, and listen takes the
 * next local port from TCP when none is set. A second thread blocks in accept while the main
 * thread connects, and one line goes each way. The client then closes first, so the accepted side
 * reads end of input before it closes as well.
 */
package nettest;

import java.io.IOException;
import java.io.InputStream;
import java.net.TCPConnection;
import java.net.TCPServerConnection;

import com.talvetec.net.tcpip.Header;

/**
 * Plays the VM socket classes' part: a TCPServerConnection listens, a TCPConnection connects to
 * it over the loopback, a line goes each way and both close.
 */
public class NetExample {

	/**
	 * Reads one byte at a time up to a newline or the end of the stream and drops the newline.
	 * Each byte becomes one char, so only ASCII comes back as it was sent. An empty result means
	 * either an empty line or a stream that ended at once.
	 */
	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			sb.append((char) c);
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		TCPServerConnection server = new TCPServerConnection();
		server.create(true);
		server.bind(0, 0);
		// listen raises a backlog below 1 to 1.
		server.listen(1);
		System.out.println("listening on port " + server.getLocalPort());

		TCPConnection accepted = new TCPConnection();
		// accept blocks until the client's handshake has put a connection on the queue, and that
		// handshake is driven by connect on the main thread, so accept has to run elsewhere.
		Thread acceptor = new Thread(() -> {
			try {
				server.accept(accepted);
				System.out.println("server got: " + readLine(accepted.getInputStream()));
				accepted.getOutputStream().write("hello, client\n".getBytes("US-ASCII"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		acceptor.start();

		TCPConnection client = new TCPConnection();
		client.create(true);
		client.connect(Header.reverseByteOrder(0x7F000001), server.getLocalPort());
		System.out.println("connected from port " + client.getLocalPort());
		client.getOutputStream().write("hello, server\n".getBytes("US-ASCII"));
		System.out.println("client got: " + readLine(client.getInputStream()));
		// Joining here means the server has read its line and written its reply before the client
		// sends its FIN.
		acceptor.join();

		client.close();
		// The client closed first, so this read gives -1.
		System.out.println("server reads end of input: " + accepted.getInputStream().read());
		accepted.close();
		server.close();
		System.out.println("closed");
	}
}
