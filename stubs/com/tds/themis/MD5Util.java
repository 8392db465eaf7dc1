/*
 * Stand-in for the maker's Themis module helper, which can't be had: bytes as lowercase hex.
 */
package com.tds.themis;

public final class MD5Util {
    private MD5Util() {}

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
