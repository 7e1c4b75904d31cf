package com.talvetec.net.tcpip;

/**
 * Byte order helpers for protocol headers.
 */
public class Header {
	/** 0x7F000001 gives 0x0100007F. */
	public static int reverseByteOrder(int value) {
		return Integer.reverseBytes(value);
	}
}
