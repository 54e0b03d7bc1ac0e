package com.selderix.platformSDK.utils;

public class Funs {

    public static String bytesToHexString(byte[] bytes, int len) {
        return bytesToHexString(bytes, 0, len);
    }

    /**
     * Upper-case hex of len bytes from offset, e.g. 3B 00 gives "3B00". Nothing to convert gives "".
     */
    public static String bytesToHexString(byte[] bytes, int offset, int len) {
        StringBuilder builder = new StringBuilder();
        if (bytes == null || len <= 0) {
            return "";
        }
        for (int i = offset; i < offset + len; i++) {
            builder.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * True for a non-empty string of hex digits in whole bytes, the form that APDUs, M1 keys and
     * M1 blocks are given in.
     */
    public static boolean isHexAnd16Byte(String s) {
        return s != null && !s.isEmpty() && s.length() % 2 == 0 && s.matches("[0-9A-Fa-f]+");
    }
}
