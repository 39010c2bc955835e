package com.brareno.network.model;

import java.util.Locale;

/**
 * URL scheme of a request. It is used only when the API server's base URL names no scheme.
 */
public enum HttpScheme {
    HTTP, HTTPS;

    public String getScheme() {
        // Locale.ROOT keeps the result independent of the device locale.
        return name().toLowerCase(Locale.ROOT);
    }
}
