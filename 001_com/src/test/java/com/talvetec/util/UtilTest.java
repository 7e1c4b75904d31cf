/*
 * Covers small utilities. It checks int property parsing, big- and little-endian packing in byte
 * arrays, and bounded reads and writes over a memory window. It also checks copying a
 * length-prefixed block from simulated memory and a counting semaphore that blocks a thread.
 * Properties are cleared in a finally block, so a failed assertion does not leave them set.
 */
package com.talvetec.util;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

import com.talvetec.jem.rawJEM;

public class UtilTest {

	@Test
	public void readsIntPropertiesInDecimalOrHex() {
		System.setProperty("util.test.dec", "42");
		System.setProperty("util.test.hex", "0xFFFFFFFF");
		System.setProperty("util.test.bad", "0xZZ");
		try {
			assertEquals(42, PropUtils.getIntProperty("util.test.dec", 0));
			// The hex text 0xFFFFFFFF parses to -1, so hex input wraps into the signed int range
			// instead of failing.
			assertEquals(-1, PropUtils.getIntProperty("util.test.hex", 0));
			assertEquals(7, PropUtils.getIntProperty("util.test.none", 7));
			try {
				// Malformed hex input throws a RuntimeException whose message names the offending
				// key.
				PropUtils.getIntProperty("util.test.bad", 0);
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage().contains("util.test.bad"));
			}
		} finally {
			System.clearProperty("util.test.dec");
			System.clearProperty("util.test.hex");
			System.clearProperty("util.test.bad");
		}
	}

	@Test
	public void packsBigAndLittleEndian() {
		byte[] b = new byte[4];
		// set32 writes big-endian, so 0x80000001 becomes bytes 80 00 00 01. Read little-endian,
		// the same bytes give 0x01000080.
		RawArray.set32(b, 0, 0x80000001);
		assertArrayEquals(new byte[] {(byte) 0x80, 0, 0, 1}, b);
		assertEquals(0x80000001, RawArray.get32(b, 0));
		assertEquals(0x01000080, RawArray.get32LE(b, 0));
		// set32LE stores 04 03 02 01, so the first two bytes read little-endian are 0x0304.
		RawArray.set32LE(b, 0, 0x01020304);
		assertEquals(0x0304, RawArray.get16uLE(b, 0));
		// set16LE of 0xFFFE stores FE FF. That reads as -2 little-endian, and as 0xFEFF unsigned
		// or 0xFEFF - 0x10000 = -257 signed big-endian.
		RawArray.set16LE(b, 0, 0xFFFE);
		assertEquals(-2, RawArray.get16sLE(b, 0));
		assertEquals(0xFEFF, RawArray.get16u(b, 0));
		assertEquals(-257, RawArray.get16s(b, 0));
	}

	@Test
	public void rawDataStaysInsideItsBounds() throws IOException {
		// The window is 8 bytes long. The three writes use 4 + 2 + 1 = 7 bytes, so a 2-byte read
		// at position 7 must fail and leave the position at 7.
		RawData d = new RawData(0x00400000, 8);
		d.u4set(0x11223344);
		d.u2set(0x5566);
		d.u1set(0x77);
		d.rewind();
		assertEquals(0x11223344, d.u4());
		assertEquals(0x5566, d.u2());
		assertEquals(0x77, d.u1());
		assertEquals(7, d.getPosition());
		try {
			d.u2();
			fail();
		} catch (IOException e) {
			assertEquals(7, d.getPosition());
		}
		// Byte 0 holds 0x44, the low byte of 0x11223344, which shows u4set stores little-endian.
		// u8(1) would need bytes 1 to 8, one past the end.
		assertEquals(0x44, d.u1(0));
		try {
			d.u8(1);
			fail();
		} catch (IOException e) {
		}
		try {
			d.skipBytes(1);
			fail();
		} catch (IOException e) {
		}
		d.setPosition(0);
		// An 8-byte write at position 0 fills the whole window and reads back intact.
		d.u8set(-2L);
		assertEquals(-2L, d.u8(0));
	}

	@Test
	public void copiesMemoryDataIntoAnArray() {
		int addr = 0x00410000;
		// The block starts with a length word of 10 at addr, and its bytes follow at addr + 4.
		// memDataToByteArray is expected to return exactly those 10 bytes.
		rawJEM.set(addr, 10);
		for (int i = 0; i < 10; i++) {
			rawJEM.set(addr + 4 + i, (byte) (i + 1));
		}
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, RawMemoryUtils.memDataToByteArray(addr));
	}

	@Test
	public void countingSemaphoreBlocksUntilNotified() throws InterruptedException {
		// The semaphore starts with a count of 0, so the waiter must still be blocked after 100
		// ms. It must pass once naryNotify is called. The one-element array lets the lambda record
		// that it passed.
		final NarySem sem = new NarySem(0);
		final boolean[] passed = new boolean[1];
		Thread t = new Thread(() -> {
			sem.naryWait();
			passed[0] = true;
		});
		t.start();
		t.join(100);
		assertFalse(passed[0]);
		sem.naryNotify();
		t.join(2000);
		assertTrue(passed[0]);
	}
}
