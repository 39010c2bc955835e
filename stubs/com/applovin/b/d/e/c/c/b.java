// Stand-in for the AppLovin SDK's test-ads screen (obfuscated name; not served by any registry): it is
// handed the network whose test ads it would show, and shows that network's name as its title.
package com.applovin.b.d.e.c.c;

import android.app.Activity;

import com.applovin.ui.list.d;

public class b extends Activity {
    public void a(d network) {
        setTitle("Test Ads: " + network.i());
    }
}
