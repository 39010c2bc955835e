// Stand-in for the AppLovin SDK's core object type (not served by any registry): the readable name
// under which the list checks receive the core SDK; the core stand-in com.applovin.b.e.w is one.
package com.applovin.internal.core;

public class CoreSdk {
}
