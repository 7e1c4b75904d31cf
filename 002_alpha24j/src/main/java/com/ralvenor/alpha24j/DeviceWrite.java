package com.ralvenor.alpha24j;

/**
 * Esta classe representa a escrita de um valor em um dispositivo.
 * 
 */
public class DeviceWrite {

	private DeviceLocator locator;
	private int value;

	/**
	 * Construtor
	 * 
	 * @param locator
	 * @param value
	 */
	public DeviceWrite(DeviceLocator locator, int value) {
		this.locator = locator;
		this.value = value;
	}

	public DeviceLocator getLocator() {
		return locator;
	}

	public int getValue() {
		return value;
	}
}
