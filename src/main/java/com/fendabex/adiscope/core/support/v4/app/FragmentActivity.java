package com.fendabex.adiscope.core.support.v4.app;

import android.app.Activity;

/**
 * Activity hosting {@link Fragment}s through a {@link FragmentManager} over the platform one.
 */
public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        // The wrapper is created on first use and then reused. It wraps this activity's platform
        // manager.
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
