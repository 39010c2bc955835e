// Stand-in for ONE store's in-app purchase library ("dodo" IAP): it is not served by Maven Central.
// It talks to no store; a payment answers as unpaid (user cancel, code 9100) unless a test queues a result.
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

/** The body of a payment answer. */
public class IapResponse {
    private final byte[] mContent;

    IapResponse(String content) {
        mContent = content.getBytes(StandardCharsets.UTF_8);
    }

    public int getContentLength() {
        return mContent.length;
    }

    public String getContentToString() {
        return new String(mContent, StandardCharsets.UTF_8);
    }
}
