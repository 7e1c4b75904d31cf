/*
 * Runs the same checks as the 16-bit variant against the 8-bit LAN91c96 driver, with its own
 * memory addresses. The settings come from ethernet0.* properties and rawJEM memory, then go
 * through init(0), loadProperties(0) and a new SMSCLan. The @After method clears every property
 * that was set.
 */
package com.talvetec.drivers.ethernet.LAN91c96_8bit;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import com.talvetec.drivers.ethernet.EthernetDriver;
import com.talvetec.jem.rawJEM;

/**
 * Both tests set only these suffixes, so clearing them resets all global state the tests touch.
 */
public class SMSCLanTest {
	private static final String[] KEYS = {"ipaddress", "ipaddress.location", "netmask",
			"gateway.location", "macaddress.location"};

	@After
	public void clearProperties() {
		for (String k : KEYS) {
			System.clearProperty("ethernet0." + k);
		}
	}

	@Test
	public void loadsSettingsAndChecksRevision() {
		System.setProperty("ethernet0.ipaddress", "0xC0A80C02");
		// The gateway property names an address, and the test expects the value stored at that
		// address.
		rawJEM.set(0x00310000, 0xC0A80C01);
		System.setProperty("ethernet0.gateway.location", "0x00310000");
		rawJEM.set(0x00310010, 0x0000AABBCCDDEEFFL);
		System.setProperty("ethernet0.macaddress.location", "0x00310010");
		SMSCLan.init(0);
		SMSCLan.loadProperties(0);
		SMSCLan lan = new SMSCLan();
		EthernetDriver driver = lan;
		assertEquals(0xC0A80C02, driver.getEthernetIPAddr());
		assertEquals(0xC0A80C01, driver.getEthernetGateway());
		// no netmask property or location: the EEPROM, which reads 0 here
		assertEquals(0, driver.getEthernetMask());
		assertEquals(0xAABBCCDDEEFFL, driver.getEthernetHwAddr());
		// Unlike the 16-bit test, this one expects a literal 1 as the interrupt source.
		assertEquals(1, driver.getEthernetInterruptSrc());

		rawJEM.set(SMSCLan.revReg, (byte) 0x49);
		assertTrue(lan.isValidRevision());
		SMSCLan.printRevisionNumber(0);
		rawJEM.set(SMSCLan.revReg, (byte) 0x39);
		assertFalse(lan.isValidRevision());
		// reverseInt swaps the 16-bit halves. The reverseLong result keeps the low three groups
		// reversed and drops 0x7777.
		assertEquals(0x56781234, SMSCLan.reverseInt(0x12345678));
		assertEquals(0x333322221111L, SMSCLan.reverseLong(0x7777111122223333L));
	}

	@Test
	public void anIpAddressFromMemoryLeavesTheChipAddressAlone() {
		rawJEM.set(0x00310020, 0xC0A80C03);
		System.setProperty("ethernet0.ipaddress.location", "0x00310020");
		SMSCLan.init(0);
		// The address register is set between init and loadProperties. Without a macaddress
		// location, it supplies the hardware address.
		rawJEM.set(SMSCLan.addr0Reg, 0x0000665544332211L);
		SMSCLan.loadProperties(0);
		EthernetDriver driver = new SMSCLan();
		assertEquals(0xC0A80C03, driver.getEthernetIPAddr());
		assertEquals(0x665544332211L, driver.getEthernetHwAddr());
	}
}
