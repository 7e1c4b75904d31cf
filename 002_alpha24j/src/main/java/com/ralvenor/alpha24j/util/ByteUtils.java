package com.ralvenor.alpha24j.util;

/**
 * Utilitários para bytes.
 * 
 */
public class ByteUtils {

	/**
	 * Imprime o título e os bytes em hexadecimal.
	 */
	public static void displayBytes(String title, byte[] bytes) {
		System.out.println(title + ": " + toHex(bytes));
	}

	/**
	 * Imprime os bytes em hexadecimal.
	 */
	public static void displayBytes(byte[] bytes) {
		System.out.println(toHex(bytes));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0)
				sb.append(' ');
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Converte os bytes em inteiro, o menos significativo primeiro.
	 */
	public static int bytesToInt(byte[] bytes) {
		int v = 0;
		for (int i = bytes.length - 1; i >= 0; i--)
			v = (v << 8) | (bytes[i] & 0xff);
		return v;
	}
}
