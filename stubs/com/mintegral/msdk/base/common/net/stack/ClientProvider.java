// Stand-in for the Mintegral SDK's shared HTTP client holder (not served by any registry).
package com.mintegral.msdk.base.common.net.stack;

import com.mintegral.msdk.thrid.okhttp.OkHttpClient;

public final class ClientProvider {
    private final OkHttpClient client = new OkHttpClient();

    static final class Holder {
        static final ClientProvider INSTANCE = new ClientProvider();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
