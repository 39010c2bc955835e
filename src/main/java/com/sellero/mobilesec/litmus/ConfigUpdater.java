package com.sellero.mobilesec.litmus;

import android.content.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// The config URL is not in this source: LitmusBand sets configUrl from a device setting; while it is null nothing is downloaded.
abstract class ConfigUpdater
{
    /**
     * The context is static, so one context is shared by every updater. LitmusBand sets it before
     * any check runs.
     */
    static Context context;
    boolean enabled;
    String configUrl;

    // HTTP GET of url; null on a null url, a non-200 answer or any failure.
    String download(final String url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // A non-HTTP URL such as file: fails this cast. The ClassCastException is caught below
            // and gives null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connection may take at most 10 s to open and 10 s for each read wait.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            // Only 200 counts. Any other status, even another 2xx, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            final InputStream in = connection.getInputStream();
            try {
                return StringTable.readFully(in);
            } finally {
                // The stream is closed before the outer finally disconnects.
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The result is a status code that LitmusUpdate returns unchanged.
     */
    protected abstract int load(Context context);

    protected abstract boolean save();

    protected abstract boolean verify(String s);

    /**
     * LitmusUpdate passes the version part of the URL, or null. A false answer makes it call save.
     */
    protected abstract boolean checkHeader(String s);
}
