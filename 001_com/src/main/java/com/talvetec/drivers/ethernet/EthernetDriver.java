package com.talvetec.drivers.ethernet;

/**
 * Base of the Ethernet drivers: the interface settings each driver loads from its properties,
 * memory or EEPROM.
 */
public abstract class EthernetDriver {

	public EthernetDriver() {
	}

	public abstract int getEthernetIPAddr();

	public abstract long getEthernetHwAddr();

	public abstract int getEthernetMask();

	public abstract int getEthernetGateway();

	public abstract int getEthernetInterruptSrc();
}
