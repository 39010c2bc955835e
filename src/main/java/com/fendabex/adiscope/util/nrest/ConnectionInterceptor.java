package com.fendabex.adiscope.util.nrest;

import java.net.HttpURLConnection;

/**
 * Last chance to change a connection (for example its headers) before the request is sent.
 */
public interface ConnectionInterceptor {
    /**
     * This gets the connection before it is sent. Changes made here go into the request.
     */
    void intercept(HttpURLConnection connection);
}
