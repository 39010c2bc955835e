/*
 * Computes HMAC-SHA256 over raw bytes or over UTF-8 strings, with a variant that returns the
 * 32-byte result as unpadded URL-safe Base64.
 */
package com.fendabex.adiscope.core.device;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSha256Util {

    public static byte[] hmacSha256(byte[] key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // A new Mac instance is created on every call, so calls share no state.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    public static byte[] hmacSha256(String key, String data)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        return hmacSha256(key.getBytes("UTF-8"), data.getBytes("UTF-8"));
    }

    public static String hmacSha256Base64(String key, String data)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Uses '-' and '_' in place of '+' and '/', with no '=' padding and no line breaks. 32
        // bytes always encode to 43 characters.
        return Base64.encodeToString(hmacSha256(key, data), Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
