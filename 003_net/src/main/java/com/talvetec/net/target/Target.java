package com.talvetec.net.target;

import com.talvetec.util.PropUtils;

/**
 * The device's network settings.
 */
public class Target {
	/** 127.0.0.1, when the interface has no ipaddress property */
	private static final int LOOPBACK = 0x7F000001;

	/** The address of Ethernet interface n, from its ethernetN.ipaddress property. */
	public static int getLocalIPAddr(int n) {
		return PropUtils.getIntProperty("ethernet" + n + ".ipaddress", LOOPBACK);
	}
}
