/*
 * Hashes a byte array with MD5 and spells the 16-byte digest as 32 lowercase hex digits.
 */
package com.brarivik.paxz.tools;

import java.security.MessageDigest;

public class ToolsMD5 {

    /** 字节数组的 MD5，32 位小写十六进制 */
    public static String MD5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Masking with 0xFF stops a negative byte from sign-extending, so -1 prints as ff
                // rather than ffffffff.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
