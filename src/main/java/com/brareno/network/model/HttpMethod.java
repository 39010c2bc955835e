package com.brareno.network.model;

/**
 * HTTP request methods; name() is the method string sent on the wire.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE;

    /**
     * Whether the parameters travel in the request body rather than in the query string.
     */
    public boolean hasBody() {
        // GET and DELETE put the params in the query string instead.
        return this == POST || this == PUT;
    }
}
