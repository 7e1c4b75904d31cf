package com.serotonin.io.serial;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

/**
 * Stand-in for an outside serial library: opens and closes ports through gnu.io. Reads time out
 * after a short while, so that a reader thread never holds a closing port.
 */
public class SerialUtils {
	private static final int OPEN_TIMEOUT = 2000;
	private static final int RECEIVE_TIMEOUT = 100;

	public static SerialPort openSerialPort(SerialParameters p) throws Exception {
		CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(p.getCommPortId());
		CommPort port = id.open(SerialUtils.class.getName(), OPEN_TIMEOUT);
		if (!(port instanceof SerialPort)) {
			port.close();
			throw new Exception("not a serial port: " + p.getCommPortId());
		}
		SerialPort serial = (SerialPort) port;
		serial.setSerialPortParams(p.getBaudRate(), p.getDataBits(), p.getStopBits(), p.getParity());
		serial.enableReceiveTimeout(RECEIVE_TIMEOUT);
		return serial;
	}

	public static void close(SerialPort port) {
		if (port != null) {
			port.close();
		}
	}
}
