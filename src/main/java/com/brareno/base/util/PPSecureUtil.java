/*
 * Hashes text with SHA-256 and writes the digest as hex, logging and returning null when the
 * digest cannot be computed.
 */
package com.brareno.base.util;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PPSecureUtil {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPSecureUtil.class);

    /**
     * SHA-256 of the UTF-8 bytes as 64 lower-case hex digits, or null for null input or on error.
     */
    public static String getSha256(String value) {
        if (value == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            // A 32-byte digest becomes 64 characters, two per byte.
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking gives the byte as 0 to 255, so byte -1 prints as ff and each byte yields
                // two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            logger.e("getSha256 failed", e);
            return null;
        }
    }
}
