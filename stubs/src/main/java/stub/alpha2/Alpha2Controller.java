/*
 * Serves one station on a device file: run gathers bytes until the line is quiet for 30 ms or 1024
 * bytes arrive, hands them to answer as one frame, and writes any reply. answer checks station,
 * LEN, ETX and the 16-bit little-endian sum, then reads, writes or sets the run flag using a map
 * keyed by code<<16|number. Word devices keep 16 bits; bit devices store 1 for any nonzero value.
 */
package stub.alpha2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the PLC: answers the Alpha2 protocol on the controller's end of a pseudo-terminal
 * pair. It keeps a table of device values (bit devices 0x41 and 0x42, word devices 0x81 and 0x83,
 * numbers 0-255): reads return what it holds, writes change it, run/stop changes its run state.
 * A wrong LEN answers the protocol error (15 02), a wrong sum the sum-check error (15 01).
 * A frame ends when the line stays quiet for a moment.
 *
 * Usage: Alpha2Controller DEVICE [STATION]
 */
public class Alpha2Controller implements Runnable {
	private static final int STX = 0x02, ETX = 0x03, ENQ = 0x05, ACK = 0x06, NACK = 0x15;
	private static final int FORMAT_A = 0x40, FORMAT_B = 0x41;
	private static final int READ = 0x00, WRITE = 0x01, RUN_STOP = 0x02;
	private static final int SUM_CHECK_ERROR = 0x01, PROTOCOL_ERROR = 0x02;
	private static final int QUIET_MS = 30;

	private final InputStream in;
	private final OutputStream out;
	private final int station;
	private final Map<Integer, Integer> values = new HashMap<>();
	private volatile boolean running;

	public Alpha2Controller(String device, int station) throws IOException {
		this.in = new FileInputStream(device);
		this.out = new FileOutputStream(device);
		this.station = station;
	}

	public static void main(String[] args) throws IOException {
		new Alpha2Controller(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0).run();
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public void run() {
		try {
			byte[] buf = new byte[1024];
			while (true) {
				int first = in.read();
				if (first < 0) {
					return;
				}
				int n = 0;
				buf[n++] = (byte) first;
				do {
					Thread.sleep(QUIET_MS);
					int avail = in.available();
					if (avail == 0) {
						break;
					}
					n += in.read(buf, n, Math.min(avail, buf.length - n));
				} while (n < buf.length);
				int[] frame = new int[n];
				for (int i = 0; i < n; i++) {
					frame[i] = buf[i] & 0xff;
				}
				byte[] reply = answer(frame);
				if (reply != null) {
					out.write(reply);
					out.flush();
				}
			}
		} catch (IOException | InterruptedException e) {
			// the line closed
		}
	}

	private static boolean isKnown(int code, int number) {
		return (code >= 0x41 && code <= 0x42 || code == 0x81 || code == 0x83) && number <= 255;
	}

	/** The reply to one frame, or null for frames that are not for this station. */
	byte[] answer(int[] f) {
		if (f.length < 5 || f[0] != STX || f[3] != station) {
			return null;
		}
		if (f[2] == FORMAT_A) {
			if (f[1] != f.length - 2 || f[4] != ENQ) {
				return error(FORMAT_A, PROTOCOL_ERROR);
			}
			return new byte[] {STX, 3, FORMAT_A, (byte) station, ACK};
		}
		if (f[2] != FORMAT_B || f.length < 8 || f[1] != f.length - 5 || f[f.length - 3] != ETX) {
			return error(f[2], PROTOCOL_ERROR);
		}
		int sum = 0;
		for (int i = 2; i < 2 + f[1]; i++) {
			sum += f[i];
		}
		if ((sum & 0xffff) != (f[f.length - 2] | f[f.length - 1] << 8)) {
			return error(FORMAT_B, SUM_CHECK_ERROR);
		}
		int end = f.length - 3;
		switch (f[4]) {
		case READ: {
			int count = f[5];
			if (6 + 3 * count != end) {
				return error(FORMAT_B, PROTOCOL_ERROR);
			}
			byte[] data = new byte[2 * count];
			int len = 0;
			for (int i = 6; i < end; i += 3) {
				int code = f[i], number = f[i + 1] | f[i + 2] << 8;
				if (!isKnown(code, number)) {
					return error(FORMAT_B, PROTOCOL_ERROR);
				}
				int v = values.getOrDefault(code << 16 | number, 0);
				data[len++] = (byte) v;
				if ((code & 0x80) != 0) {
					data[len++] = (byte) (v >> 8);
				}
			}
			byte[] reply;
			byte[] head = {STX, 3, FORMAT_A, (byte) station, 0x21, STX, (byte) (4 + len), FORMAT_B,
					(byte) station, READ, (byte) count};
			reply = new byte[head.length + len + 3];
			System.arraycopy(head, 0, reply, 0, head.length);
			System.arraycopy(data, 0, reply, head.length, len);
			int s = 0;
			for (int i = 7; i < head.length + len; i++) {
				s += reply[i] & 0xff;
			}
			reply[head.length + len] = ETX;
			reply[head.length + len + 1] = (byte) s;
			reply[head.length + len + 2] = (byte) (s >> 8);
			return reply;
		}
		case WRITE: {
			int count = f[5];
			if (6 + 5 * count != end) {
				return error(FORMAT_B, PROTOCOL_ERROR);
			}
			for (int i = 6; i < end; i += 5) {
				if (!isKnown(f[i], f[i + 1] | f[i + 2] << 8)) {
					return error(FORMAT_B, PROTOCOL_ERROR);
				}
			}
			for (int i = 6; i < end; i += 5) {
				int v = f[i + 3] | f[i + 4] << 8;
				values.put(f[i] << 16 | f[i + 1] | f[i + 2] << 8, (f[i] & 0x80) != 0 ? v : (v != 0 ? 1 : 0));
			}
			return acknowledge();
		}
		case RUN_STOP:
			if (end != 6) {
				return error(FORMAT_B, PROTOCOL_ERROR);
			}
			running = f[5] == 1;
			return acknowledge();
		default:
			return error(FORMAT_B, PROTOCOL_ERROR);
		}
	}

	private byte[] acknowledge() {
		return new byte[] {STX, 3, FORMAT_A, (byte) station, 0x21, STX, 3, FORMAT_A, (byte) station, ACK};
	}

	private byte[] error(int format, int code) {
		return new byte[] {STX, 4, (byte) format, (byte) station, NACK, (byte) code};
	}
}
