// Stand-in for an AppLovin SDK type (obfuscated name; not served by any registry): the spec that named
// SDK objects (com.applovin.b.d.b.c) keep.
package com.applovin.c;

public class b_2 {
}
