// Stand-in for the Mintegral SDK's response header (not served by any registry).
package com.mintegral.msdk.base.common.net.header;

public final class HttpHeader {
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
