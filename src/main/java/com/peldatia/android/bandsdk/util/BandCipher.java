package com.peldatia.android.bandsdk.util;

import android.util.Base64;

import org.json.JSONArray;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the access and refresh tokens together into one Base64 string (AES/CBC). Key and IV are
 * the two halves of SHA-256(secret + issue time), so the same secret and issue time decrypt it.
 */
public class BandCipher {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns "" on failure, so the caller stores nothing.
     */
    public String encryptTokens(String secret, String issueTime, String accessToken, String refreshToken) {
        try {
            // Both tokens go into one JSON array: index 0 is the access token, index 1 the refresh
            // token. A null token is stored as JSON null and decrypts to null.
            String plain = new JSONArray().put(accessToken).put(refreshToken).toString();
            // Here issueTime arrives as text, but decryption takes a long and appends ""; both
            // must give the same digits, for example "1500" and 1500L.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, secret, issueTime).doFinal(plain.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including an algorithm that is not available, gives "".
            return "";
        }
    }

    public String decryptAccessToken(String secret, long issueTime, String encrypted) {
        return decrypt(secret, issueTime, encrypted, 0);
    }

    public String decryptRefreshToken(String secret, long issueTime, String encrypted) {
        return decrypt(secret, issueTime, encrypted, 1);
    }

    /**
     * Returns null if the text cannot be decrypted (other secret or issue time) or the token is absent.
     */
    private String decrypt(String secret, long issueTime, String encrypted, int index) {
        try {
            byte[] decoded = Base64.decode(encrypted, Base64.NO_WRAP);
            // Appending "" turns 1500L into "1500", which must equal the text used to encrypt.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, secret, issueTime + "").doFinal(decoded);
            JSONArray tokens = new JSONArray(new String(plain, UTF8));
            // isNull is also true for an index past the end, so a one-element array gives null for
            // the refresh token.
            return tokens.isNull(index) ? null : tokens.getString(index);
        } catch (Exception e) {
            // A wrong secret or issue time usually fails the padding check and ends up here.
            // Output that decrypts but is not a JSON array ends up here too.
            return null;
        }
    }

    private static Cipher cipher(int mode, String secret, String issueTime) throws Exception {
        // SHA-256 gives 32 bytes: bytes 0-15 become the AES-128 key and bytes 16-31 the IV.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((secret + issueTime).getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The same secret and issue time always give the same key and IV, so equal token pairs
        // encrypt to equal text.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
