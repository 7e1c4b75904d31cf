/*
 * Reads and writes 1-, 2-, 4- and 8-byte values in a memory region reached through rawJEM, either
 * by a moving cursor or by offsets from the base address. The cursor-based u1..u8 calls and their
 * setters advance mPos by the value's width, while the overloads that take a pos leave the cursor
 * untouched. Each access checks that its last byte falls before mSize and throws IOException
 * otherwise.
 */
package com.talvetec.util;

import com.talvetec.jem.rawJEM;

import java.io.IOException;

public class RawData {
	public RawData(int start) {
		mAddr = start;
		mPos = mAddr;
		// With no size given, the bounds checks allow up to MAX_SIZE bytes.
		mSize = MAX_SIZE;
	}

	public RawData(int start, int size) {	// Size is in bytes
		mAddr = start;
		mPos = mAddr;
		mSize = size;
	}

	public int u1() throws IOException {
		if ((mPos - mAddr) < mSize) {
			return rawJEM.getByte(mPos++) & 0xff;
		}
		throw new IOException("u1(): At end of array");
	}

	public void u1set(int val) throws IOException {
		if ((mPos - mAddr) < mSize) {
			rawJEM.set(mPos++, (byte)(val & 0xff));
		} else {
			throw new IOException("u1(): At end of array");
		}
	}

	public int u2() throws IOException {
		// The last byte touched is at offset +1, so with mSize 4 a read at position 2 passes and
		// one at position 3 throws.
		if (((mPos - mAddr) + 1) < mSize) {
			// Masking drops the sign extension of the short, giving 0..65535.
			int temp = rawJEM.getShort(mPos) & 0xffff;
			mPos += 2;
			return temp;
		}
		throw new IOException("u2(): At end of array");
	}

	public void u2set(int val) throws IOException {
		if (((mPos - mAddr) + 1) < mSize) {
			rawJEM.set(mPos, (short)(val & 0xffff));
			mPos += 2;
		} else {
			throw new IOException("u2(): At end of array");
		}
	}

	public int u4() throws IOException {
		if (((mPos - mAddr) + 3) < mSize) {
			// Unlike u1 and u2, the int is returned unmasked, so values at or above 2^31 come back
			// negative.
			int temp = rawJEM.getInt(mPos);
			mPos += 4;
			return temp;
		}
		throw new IOException("u4(): At end of array");
	}

	public void u4set(int val) throws IOException {
		if (((mPos - mAddr) + 3) < mSize) {
			rawJEM.set(mPos, val);
			mPos += 4;
		} else {
			throw new IOException("u4(): At end of array");
		}
	}

	public long u8() throws IOException {
		if (((mPos - mAddr) + 7) < mSize) {
			long temp = rawJEM.getLong(mPos);
			mPos += 8;
			return temp;
		}
		throw new IOException("u8(): At end of array");
	}

	public void u8set(long val) throws IOException {
		if (((mPos - mAddr) + 7) < mSize) {
			rawJEM.set(mPos, val);
			mPos += 8;
		} else {
			throw new IOException("u8(): At end of array");
		}
	}

	// Specific to RawData
	public void rewind() {
		mPos = mAddr;
	}

	public int getBaseAddr() {
		return mAddr;
	}

	public void skipBytes(int bytes) throws IOException {
		// Landing exactly on mSize is refused: with mSize 10 and position 4, skipping 6 throws
		// while skipping 5 is allowed.
		if ((bytes + (mPos - mAddr)) < mSize)
			mPos += bytes;
		else
			throw new IOException("skipBytes: Past end of file");
	}

	public int getSize() {
		return mSize;
	}

	public int getPosition() {
		return (mPos - mAddr);
	}

	public void setPosition(int pos) {
		// No bounds check is made here, so a bad position is caught only by the next access.
		mPos = mAddr + pos;
	}

	public void setSize(int size) {
		// A new size affects only later checks, and the cursor is not moved.
		mSize = size;
	}

	public int u1(int pos) throws IOException {
		// pos is relative to mAddr and is checked against mSize, not against the cursor.
		if (pos < mSize)
			return (rawJEM.getByte(pos + mAddr) & 0xff);
		throw new IOException("u1(pos): At end of array");
	}

	public void u1set(int pos, int val) throws IOException {
		if (pos < mSize)
			rawJEM.set(pos + mAddr, (byte)(val & 0xff));
		else
			throw new IOException("u1(): At end of array");
	}

	public int u2(int pos) throws IOException {
		if ((pos + 1) < mSize)
			return (rawJEM.getShort(pos + mAddr) & 0xffff);
		throw new IOException("u2(pos): At end of array");
	}

	public void u2set(int pos, int val) throws IOException {
		if ((pos + 1) < mSize)
			rawJEM.set(pos + mAddr, (short)(val & 0xffff));
		else
			throw new IOException("u2(): At end of array");
	}

	public int u4(int pos) throws IOException {
		if ((pos + 3) < mSize)
			return rawJEM.getInt(pos + mAddr);
		throw new IOException("u4(pos): At end of array");
	}

	public void u4set(int pos, int val) throws IOException {
		if ((pos + 3) < mSize)
			rawJEM.set(pos + mAddr, val);
		else
			throw new IOException("u4(): At end of array");
	}

	public long u8(int pos) throws IOException {
		if ((pos + 7) < mSize)
			return rawJEM.getLong(pos + mAddr);
		throw new IOException("u8(pos): At end of array");
	}

	public void u8set(int pos, long val) throws IOException {
		if ((pos + 7) < mSize)
			rawJEM.set(pos + mAddr, val);
		else
			throw new IOException("u8(): At end of array");
	}

	private int mAddr;								// Base address for data buffer
	private int mSize;								// Size of the buffer
	private int mPos;								// Current position
	private final static int MAX_SIZE = 0x7fffffff;	// 2GB
}
