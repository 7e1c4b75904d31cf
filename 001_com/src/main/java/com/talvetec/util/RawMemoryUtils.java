package com.talvetec.util;

import com.talvetec.jem.rawJEM;

public class RawMemoryUtils {

	/**
	 * Memory at addr holds a 4-byte length, then that many bytes. A length of 10 copies 2 words in
	 * one block, then 2 single bytes.
	 */
	static public byte[] memDataToByteArray(int addr) {
		int length = rawJEM.getInt(addr);
		byte[] out = new byte[length];
		addr += 4;
		int srcIdx = addr;
		int dstAddr = rawJEM.toInt(out);
		int dstIdx = dstAddr + 12; // array elements start 12 bytes past the object address
		rawJEM.iblkcpy(srcIdx, dstIdx, (length >> 2));
		
		// copy the trailing bytes that don't fill a whole word
		srcIdx = srcIdx + (length & ~3);
		for (int i = (length & ~3); i < length; i++) {
			out[i] = rawJEM.getByte(srcIdx++);
		}
		return out;
	}
}
