/*
 * Holds port settings, defaulting to 9600 baud, 8 data bits, 1 stop, parity 0.
 */
package com.serotonin.io.serial;

/** Stand-in for an outside serial library: the settings of a serial port. */
public class SerialParameters {
	private String commPortId;
	private int baudRate = 9600;
	private int dataBits = 8;
	private int stopBits = 1;
	private int parity = 0;

	public String getCommPortId() { return commPortId; }
	public void setCommPortId(String commPortId) { this.commPortId = commPortId; }
	public int getBaudRate() { return baudRate; }
	public void setBaudRate(int baudRate) { this.baudRate = baudRate; }
	public int getDataBits() { return dataBits; }
	public void setDataBits(int dataBits) { this.dataBits = dataBits; }
	public int getStopBits() { return stopBits; }
	public void setStopBits(int stopBits) { this.stopBits = stopBits; }
	public int getParity() { return parity; }
	public void setParity(int parity) { this.parity = parity; }
}
