/*
 * Decrypts Base64 response text with AES/CBC/PKCS5 and reads the result as UTF-8. The key is
 * derived from the access token given at construction, and the IV is a fixed string. Any failure
 * is logged and returns null, so callers must handle a null plaintext.
 */
package com.peldatia.android.bandsdk;

import com.peldatia.android.bandsdk.network.ResponseCipher;
import com.peldatia.android.bandsdk.util.Base64Utility;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesResponseCipher implements ResponseCipher {
    private final String accessToken;

    AesResponseCipher(IntegrityChecker aThis, String accessToken) {
        this.accessToken = accessToken;
    }

    public final String decrypt(String encText) {
        try {
            byte[] decodedBinary = new Base64Utility().decode(encText);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key is the token's first 16 characters, right-padded with spaces when shorter.
            // For example, "abc" becomes "abc" followed by 13 spaces. An ASCII token therefore
            // yields a 16-byte AES-128 key under the default charset.
            SecretKeySpec key = new SecretKeySpec(String.format("%1$-16s", this.accessToken).substring(0, 16).getBytes(), "AES");
            IvParameterSpec ivParameter = new IvParameterSpec("d99a97626a03da41".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameter);
            byte[] decodedBytes = cipher.doFinal(decodedBinary);
            return new String(decodedBytes, "UTF-8");
        } catch (Exception e) {
            IntegrityChecker.logger.e("decrypt error", e);
            return null;
        }
    }
}
