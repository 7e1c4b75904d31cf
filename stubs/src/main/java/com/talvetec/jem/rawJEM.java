package com.talvetec.jem;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the embedded Java processor's native raw memory access. Memory is flat and
 * byte-addressed, sparse (unwritten bytes read 0) and little-endian. Objects passed to toInt get
 * an address of their own; a byte[]'s elements are seen at that address + 12.
 */
public class rawJEM {
	private static final int PAGE_BITS = 12;
	private static final int ARRAY_OFFSET = 12;
	private static final Map<Integer, byte[]> pages = new HashMap<>();
	private static final Map<Object, Integer> objectAddrs = new IdentityHashMap<>();
	private static final TreeMap<Integer, byte[]> arrays = new TreeMap<>();
	private static int nextObjectAddr = 0xF0000000;

	private rawJEM() {}

	private static synchronized byte[] arrayAt(int addr) {
		Map.Entry<Integer, byte[]> e = arrays.floorEntry(addr);
		if (e != null && addr - e.getKey() < e.getValue().length) {
			return e.getValue();
		}
		return null;
	}

	private static synchronized byte rd(int addr) {
		byte[] a = arrays.isEmpty() ? null : arrayAt(addr);
		if (a != null) {
			return a[addr - arrays.floorKey(addr)];
		}
		byte[] page = pages.get(addr >>> PAGE_BITS);
		return page == null ? 0 : page[addr & ((1 << PAGE_BITS) - 1)];
	}

	private static synchronized void wr(int addr, byte b) {
		byte[] a = arrays.isEmpty() ? null : arrayAt(addr);
		if (a != null) {
			a[addr - arrays.floorKey(addr)] = b;
			return;
		}
		byte[] page = pages.computeIfAbsent(addr >>> PAGE_BITS, k -> new byte[1 << PAGE_BITS]);
		page[addr & ((1 << PAGE_BITS) - 1)] = b;
	}

	private static long rdLE(int addr, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (rd(addr + i) & 0xff);
		}
		return v;
	}

	private static void wrLE(int addr, long v, int n) {
		for (int i = 0; i < n; i++) {
			wr(addr + i, (byte) (v >>> (8 * i)));
		}
	}

	public static void set(int addr, byte v) { wr(addr, v); }
	public static void set(int addr, char v) { wrLE(addr, v, 2); }
	public static void set(int addr, short v) { wrLE(addr, v, 2); }
	public static void set(int addr, int v) { wrLE(addr, v, 4); }
	public static void set(int addr, long v) { wrLE(addr, v, 8); }

	public static byte getByte(int addr) { return rd(addr); }
	public static char getChar(int addr) { return (char) rdLE(addr, 2); }
	public static short getShort(int addr) { return (short) rdLE(addr, 2); }
	public static int getInt(int addr) { return (int) rdLE(addr, 4); }
	public static long getLong(int addr) { return rdLE(addr, 8); }

	/** 8 bits a pixel: the byte (byte)color at addr + (row+j)*pitch + i for j < h, i < w. */
	public static void fillRect(int addr, int row, int w, int h, int pitch, int color) {
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				wr(addr + (row + j) * pitch + i, (byte) color);
			}
		}
	}

	/** Read-modify-write of the 32-bit word at addr: only bits lsb..lsb+width-1 change. */
	public static void setField(int value, int addr, int lsb, int width) {
		int mask = (width >= 32 ? -1 : (1 << width) - 1) << lsb;
		set(addr, (getInt(addr) & ~mask) | ((value << lsb) & mask));
	}

	public static int unsignedGetField(int addr, int lsb, int width) {
		return (getInt(addr) >>> lsb) & ((1 << width) - 1);
	}

	public static void iblkcpy(int src, int dst, int words) {
		for (int i = 0; i < 4 * words; i++) {
			wr(dst + i, rd(src + i));
		}
	}

	/** The object's address; a byte[] keeps its elements 12 bytes past it. */
	public static synchronized int toInt(Object o) {
		Integer addr = objectAddrs.get(o);
		if (addr == null) {
			addr = nextObjectAddr;
			int len = o instanceof byte[] ? ((byte[]) o).length : 0;
			nextObjectAddr += (ARRAY_OFFSET + len + 7) & ~7;
			objectAddrs.put(o, addr);
			if (o instanceof byte[]) {
				arrays.put(addr + ARRAY_OFFSET, (byte[]) o);
			}
		}
		return addr;
	}

	public static void setCeiling(Object o, int ceiling) {}

	public static void breakPoint(int code) {}
}
