package com.peldatia.android.bandsdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 over android.util.Base64. With wrap off the output has no line breaks, as an HTTP
 * header needs.
 */
public class Base64Utility {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final int flags;

    public Base64Utility() {
        // The default constructor wraps lines, so its output does not suit an HTTP header.
        this(true);
    }

    public Base64Utility(boolean wrap) {
        this.flags = wrap ? Base64.DEFAULT : Base64.NO_WRAP;
    }

    public String encode(String text) {
        // The text is encoded as UTF-8 before Base64. A null text throws.
        return Base64.encodeToString(text.getBytes(UTF8), flags);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, flags);
    }
}
