// Stand-in for the AppLovin SDK's persisted-value keys (obfuscated names; not served by any registry).
package com.applovin.b.e.c;

public class d<T> {
    /** The advertising id that test mode was turned on for. */
    public static final d<String> A = new d<>("com.applovin.sdk.test_mode_idfa");
    /** Test mode requested for the next launch. */
    public static final d<Boolean> B = new d<>("com.applovin.sdk.test_mode_enabled");

    public final String name;

    private d(String name) {
        this.name = name;
    }
}
