package com.brareno.network.model;

/**
 * API servers the SDK can talk to. Only REAL is the live service; every other value is an
 * internal server, and push topics get its lower-case name as a suffix.
 * <p>
 * The base URLs below are placeholders. The config can replace the base URL of the chosen server
 * through PPNetwork.setApiServer(server, baseUrl).
 */
public enum PPApiServer {
    REAL("https://api.example.invalid"),
    DEV("https://api-dev.example.invalid"),
    // This machine; the config's "api_server_url" gives the port in use.
    LOCAL("http://127.0.0.1:8080");

    /**
     * Final, so the enum always holds the value given here; a replacement base URL passed to
     * PPNetwork.setApiServer is kept elsewhere.
     */
    private final String baseUrl;

    PPApiServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Scheme, host, optional port and optional path prefix, without a trailing slash.
     */
    public String getBaseUrl() {
        return baseUrl;
    }
}
