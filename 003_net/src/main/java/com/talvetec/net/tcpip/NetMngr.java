package com.talvetec.net.tcpip;

import java.io.IOException;
import java.net.TCPSegment;

import com.talvetec.net.target.Target;
import com.talvetec.net.tcpip.tcp.TCP;

import stub.net.LoopbackLink;

/**
 * The IP layer: frames for the local address or 127/8 go out on the loopback link, and frames
 * that come in for us go up to TCP. Addresses here are in the Target's byte order.
 */
public class NetMngr {
	private static NetMngr netMngr;

	private final LoopbackLink link = new LoopbackLink(this::receive);

	public static synchronized NetMngr instance() {
		if (netMngr == null) {
			netMngr = new NetMngr();
		}
		return netMngr;
	}

	public boolean isBroadcast(int address) {
		return address == 0xFFFFFFFF;
	}

	private boolean isLocal(int address) {
		return address == Target.getLocalIPAddr(0) || (address >>> 24) == 127;
	}

	public void send(byte[] frame, int length) throws IOException {
		int dst = ((frame[16] & 0xff) << 24) | ((frame[17] & 0xff) << 16) | ((frame[18] & 0xff) << 8)
				| (frame[19] & 0xff);
		if (!isLocal(dst)) {
			throw ExceptionHolder.noRoute;
		}
		link.transmit(frame, length);
	}

	/** A frame from the link: a TCP segment for us goes up to TCP, anything else is dropped. */
	private void receive(byte[] frame) {
		TCPSegment segment = TCPSegment.fromFrame(frame, frame.length);
		if (segment != null && isLocal(Header.reverseByteOrder(segment.dstAddress))) {
			TCP.instance.input(segment);
		}
	}
}
