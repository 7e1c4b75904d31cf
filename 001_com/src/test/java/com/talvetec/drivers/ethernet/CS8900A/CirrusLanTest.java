/*
 * Tests CirrusLan by putting values into raw memory with rawJEM and setting ethernet0.* system
 * properties, then reading them back through the driver. The @After step clears every key the
 * tests set, since system properties are shared by the whole JVM.
 */
package com.talvetec.drivers.ethernet.CS8900A;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import com.talvetec.drivers.ethernet.EthernetDriver;
import com.talvetec.jem.rawJEM;

public class CirrusLanTest {
	private static final String[] KEYS = {"ipaddress", "netmask", "gateway", "ipaddress.location",
			"netmask.location", "gateway.location", "macaddress.location"};

	@After
	public void clearProperties() {
		for (String k : KEYS) {
			System.clearProperty("ethernet0." + k);
		}
	}

	@Test
	public void loadsSettingsFromPropertiesMemoryAndEeprom() {
		System.setProperty("ethernet0.ipaddress", "0xC0A80A02");
		System.setProperty("ethernet0.netmask", "0xFFFFFF00");
		rawJEM.set(0x00200000, 0xC0A80A01);
		// The gateway comes through ethernet0.gateway.location, so the driver reads it from the
		// word stored at that address.
		System.setProperty("ethernet0.gateway.location", "0x00200000");
		rawJEM.set(0x00200010, 0x0000112233445566L);
		System.setProperty("ethernet0.macaddress.location", "0x00200010");
		// The interrupt number is stored in the driver's interruptNum register as a 16-bit value.
		rawJEM.set(CirrusLan.interruptNum, (char) 5);
		CirrusLan.loadProperties(0);
		EthernetDriver lan = new CirrusLan();
		assertEquals(0xC0A80A02, lan.getEthernetIPAddr());
		assertEquals(0xFFFFFF00, lan.getEthernetMask());
		assertEquals(0xC0A80A01, lan.getEthernetGateway());
		assertEquals(0x112233445566L, lan.getEthernetHwAddr());
		assertEquals(0x112233445566L, CirrusLan.getHwAddr());
		assertEquals(5, lan.getEthernetInterruptSrc());

		// without properties every word comes from the EEPROM data register
		clearProperties();
		rawJEM.set(CirrusLan.eepromData, (char) 0x0A0B);
		// The lan object built earlier reports the reloaded values, so loadProperties replaces
		// settings shared by all driver objects.
		CirrusLan.loadProperties(0);
		// The EEPROM data register holds 0x0A0B, and each 32-bit setting is built from two reads
		// of it, giving 0x0A0B0A0B.
		assertEquals(0x0A0B0A0B, lan.getEthernetIPAddr());
		assertEquals(0x0A0B0A0B, lan.getEthernetGateway());
	}

	@Test
	public void reportsRevisionAndReversesByteOrder() {
		CirrusLan.init(CirrusLan.MEMORY_MODE);
		rawJEM.set(CirrusLan.productIDCode, (char) 0x630e);
		rawJEM.set(CirrusLan.productIDCode + 4, (char) 0x0800);
		// With product id 0x630e, the word at productIDCode + 4 decides: 0x0800 passes and 0x0600
		// fails.
		assertTrue(CirrusLan.isValidRevision());
		CirrusLan.printRevisionNumber(0);
		rawJEM.set(CirrusLan.productIDCode + 4, (char) 0x0600);
		assertFalse(CirrusLan.isValidRevision());
		// reverseInt swaps the 16-bit halves, 1234|5678 to 5678|1234; reverseLong drops the top
		// word and reverses the lower three, 1122 3344 5566 to 5566 3344 1122.
		assertEquals(0x56781234, CirrusLan.reverseInt(0x12345678));
		assertEquals(0x556633441122L, CirrusLan.reverseLong(0x7777112233445566L));
	}

	@Test
	public void wideRegistersTakeOneWordEveryFourBytes() {
		CirrusLan.init(CirrusLan.MEMORY_MODE);
		rawJEM.set(CirrusLan.memoryBaseAddress, (char) 0x1234);
		rawJEM.set(CirrusLan.memoryBaseAddress + 4, (char) 0x00D0);
		// A 32-bit register is two 16-bit words four bytes apart: low word 0x1234 at the base and
		// high word 0x00D0 at base + 4 read back as 0x00D01234.
		assertEquals(0x00D01234, CirrusLan.getInt(CirrusLan.memoryBaseAddress));
		CirrusLan.set(CirrusLan.memoryBaseAddress, 0x00E05678);
		assertEquals(0x00E05678, CirrusLan.getInt(CirrusLan.memoryBaseAddress));
		// A 48-bit address written with set comes back unchanged through getLong.
		CirrusLan.set(CirrusLan.lafAddrReg, 0x112233445566L);
		assertEquals(0x112233445566L, CirrusLan.getLong(CirrusLan.lafAddrReg));
	}
}
