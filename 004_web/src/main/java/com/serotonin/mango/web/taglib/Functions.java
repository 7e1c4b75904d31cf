package com.serotonin.mango.web.taglib;

/**
 * The application's EL functions (the mango: prefix).
 */
public class Functions {
    /**
     * The number's decimal text, left-padded with '0' to the width: padZeros(7, 2) gives "07". A
     * longer number is not cut.
     */
    public static String padZeros(int value, int width) {
        StringBuilder sb = new StringBuilder(Integer.toString(value));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
