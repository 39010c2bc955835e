// Stand-in for the AppLovin SDK's setting keys (obfuscated names; not served by any registry): each key
// names a value of the settings the SDK's server sends, with the value used when it sends none.
package com.applovin.b.e.c;

public class b<T> {
    /** Timeout of the SDK's POST requests, in milliseconds. */
    public static final b<Integer> bG = new b<>("bG", 30000);
    /** Retries of a failed request. */
    public static final b<Integer> aI = new b<>("aI", 1);
    /** Whether a retry goes to the backup endpoint. */
    public static final b<Boolean> aJ = new b<>("aJ", true);
    /** Whether request bodies carry the user id, and the two random tokens. */
    public static final b<Boolean> dG = new b<>("dG", true);
    public static final b<Boolean> dI = new b<>("dI", true);
    public static final b<Boolean> dK = new b<>("dK", true);

    public final String name;
    public final T defaultValue;

    public b(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
