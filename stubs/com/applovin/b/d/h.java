// Stand-in for an AppLovin SDK type (obfuscated name; not served by any registry): only the holder type
// that named SDK objects (com.applovin.b.d.b.c) create.
package com.applovin.b.d;

public class h {
    public static class a_2 {
    }
}
