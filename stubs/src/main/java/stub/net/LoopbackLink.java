package stub.net;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Stand-in for the Ethernet wire and its driver: a frame sent on this link comes back in, as a
 * copy, to the receiver of the same host.
 */
public class LoopbackLink {
	private final Consumer<byte[]> receiver;

	public LoopbackLink(Consumer<byte[]> receiver) {
		this.receiver = receiver;
	}

	public void transmit(byte[] frame, int length) {
		receiver.accept(Arrays.copyOf(frame, length));
	}
}
