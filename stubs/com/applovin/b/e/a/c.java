// Stand-in for the AppLovin SDK's task result (obfuscated name; not served by any registry): a result
// value and its parameters.
package com.applovin.b.e.a;

import java.util.Map;

public class c {
    private final Object result;
    private final Map<String, String> params;

    public c(Object result, Map<String, String> params) {
        this.result = result;
        this.params = params;
    }

    public Map<String, String> a() {
        return params;
    }

    public Object b() {
        return result;
    }
}
