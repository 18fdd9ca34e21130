package com.valdelix.baselibrary.utils;

/**
 * Byte conversions for the aircraft's reports.
 */
public class ObjectUtils {

    /**
     * Two bytes, big-endian, to a signed short.
     */
    public static short byte2ToShort2(byte[] b) {
        return (short) ((b[0] & 0xFF) << 8 | (b[1] & 0xFF));
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
