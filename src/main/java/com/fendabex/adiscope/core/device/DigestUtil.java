/*
 * Hashes a string's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two lower-case
 * hex characters, giving 32 characters.
 */
package com.fendabex.adiscope.core.device;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as lower-case hex.
 */
class DigestUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    static String digest(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(value.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[hash.length * 2];
            for (int i = 0; i < hash.length; i++) {
                // The mask drops sign-extended bits of negative bytes: for 0xAB (-85), -85 >> 4 is
                // -6 and & 0x0f gives 10, so 'a', then 0xAB & 0x0f gives 'b'.
                out[i * 2] = HEX[(hash[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[hash[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
