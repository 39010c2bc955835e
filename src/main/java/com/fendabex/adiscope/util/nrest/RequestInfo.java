package com.fendabex.adiscope.util.nrest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * One request as built from an API method: HTTP method, path with query, headers, body and the
 * type its response converts to.
 */
class RequestInfo {
    private String method;
    private String path;
    private String body;
    /**
     * The map is created once and handed out by getHeader. Callers add headers by changing it,
     * since there is no setter.
     */
    private Map<String, String> header = new HashMap<>();
    /**
     * The field is a Type rather than a Class, so generic types such as List<Bid> can be kept.
     */
    private Type responseType;

    String getMethod() { return this.method; }
    void setMethod(String method) { this.method = method; }

    String getPath() { return this.path; }
    void setPath(String path) { this.path = path; }

    String getBody() { return this.body; }
    void setBody(String body) { this.body = body; }

    Map<String, String> getHeader() { return this.header; }

    Type getResponseType() { return this.responseType; }
    void setResponseType(Type responseType) { this.responseType = responseType; }
}
