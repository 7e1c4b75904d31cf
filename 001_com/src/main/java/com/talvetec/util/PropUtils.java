/*
 * Reads an integer system property, accepting decimal or a 0x/0X hex prefix, and returns the
 * default when the property is unset.
 */
package com.talvetec.util;

public class PropUtils {
	protected PropUtils() {}
	public static int getIntProperty(String key, int defaultVal) {
		String prop = System.getProperty(key);
		int ret;
		if (prop == null)
			ret = defaultVal;
		else {
			try {
				if (prop.startsWith("0x") || prop.startsWith("0X")) {
					// Parsed as a long and then narrowed, so "0xFFFFFFFF" yields -1.
					ret = (int) Long.parseLong(prop.substring(2), 16);
				} else {
					ret = (int) Long.parseLong(prop);
				}
			} catch (Exception e) {
				throw new RuntimeException("Invalid Parameter: " + key + "=" + prop);
			}
		}
		return ret;
	}
}
