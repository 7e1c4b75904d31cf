/*
 * Static helpers read and write 16- and 32-bit integers in a byte array at a given offset,
 * big-endian by default and little-endian in the LE variants.
 */
package com.talvetec.util;

public class RawArray {
	public static int get32(byte data[], int ptr) {
		// The top byte is left unmasked so its sign carries into the result; bytes 0x80,0,0,1 give
		// 0x80000001, a negative int.
		return ((data[ptr] << 24) +
					((data[ptr+1] & 0xff) << 16) +
					((data[ptr+2] & 0xff) << 8) +
					(data[ptr+3] & 0xff));
	}

	public static int get32LE(byte data[], int ptr) {
		return ((data[ptr+3] << 24) +
					((data[ptr+2] & 0xff) << 16) +
					((data[ptr+1] & 0xff) << 8) +
					(data[ptr] & 0xff));
	}

	public static void set32(byte data[], int ptr, int val) {
		// Each byte cast keeps only the low 8 bits of its shifted value.
		data[ptr++] = (byte)(val >> 24);
		data[ptr++] = (byte)(val >> 16);
		data[ptr++] = (byte)(val >> 8);
		data[ptr] = (byte)val;
	}

	public static void set32LE(byte data[], int ptr, int val) {
		data[ptr++] = (byte)val;
		data[ptr++] = (byte)(val >> 8);
		data[ptr++] = (byte)(val >> 16);
		data[ptr] = (byte)(val >> 24);
	}

	public static int get16u(byte data[], int ptr) {
		// Masking both bytes keeps the result in 0..65535, so 0xFF,0xFE gives 65534.
		return (((data[ptr] & 0xff) << 8) +
					(data[ptr+1] & 0xff));
	}

	public static int get16uLE(byte data[], int ptr) {
		return (((data[ptr+1] & 0xff) << 8) +
					(data[ptr] & 0xff));
	}

	public static void set16LE(byte data[], int ptr, int val) {
		data[ptr++] = (byte)val;
		data[ptr] = (byte)(val >> 8);
	}
	
	public static int get16s(byte data[], int ptr) {
		// The unmasked high byte carries the sign, so 0xFF,0xFE gives -2.
		return ((data[ptr] << 8) +
					(data[ptr+1] & 0xff));
	}

	public static int get16sLE(byte data[], int ptr) {
		return ((data[ptr+1] << 8) +
					(data[ptr] & 0xff));
	}

	private int get8u(byte data[], int ptr) {
		return data[ptr] & 0xff;
	}

	private int get8(byte data[], int ptr) {
		return (int)data[ptr];
	}

	public void set8(byte data[], int ptr, int val) {
		data[ptr] = (byte)val;
	}
}
