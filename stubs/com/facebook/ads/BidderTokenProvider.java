// Stand-in for Facebook (Meta) Audience Network: its .aar has live network code; this one serves no
// ads and makes no network requests.
package com.facebook.ads;

import android.content.Context;

import java.util.UUID;

/**
 * The bidder token is an opaque string; here it is made up once per process.
 */
public class BidderTokenProvider {
    private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

    private BidderTokenProvider() {
    }

    public static String getBidderToken(Context context) {
        return TOKEN;
    }
}
