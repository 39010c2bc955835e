/*
 * Supplies a HostnameVerifier whose answer always comes from HttpsURLConnection's default
 * verifier, fetched anew on every call, so it follows any later change to that default.
 */
package com.peldatia.android.bandsdk.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier
{
    AcceptAllHostnameVerifier(final BandApiRest rest) {}

    // Defers to the platform's default hostname check.
    @Override
    public final boolean verify(final String hostname, final SSLSession session)
    {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
