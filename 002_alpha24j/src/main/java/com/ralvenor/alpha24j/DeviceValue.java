package com.ralvenor.alpha24j;

/**
 * Esta classe guarda o valor lido de um dispositivo.
 * 
 */
public class DeviceValue {

	private DeviceLocator locator;
	private String value;

	public DeviceLocator getLocator() {
		return locator;
	}

	public void setLocator(DeviceLocator locator) {
		this.locator = locator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
