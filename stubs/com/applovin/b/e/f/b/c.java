// Stand-in for the AppLovin SDK's request callback (obfuscated name; not served by any registry).
package com.applovin.b.e.f.b;

public interface c<T> {
    void a(int errorCode);

    void a(T response, int responseCode);
}
