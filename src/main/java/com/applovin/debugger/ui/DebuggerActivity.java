/*
 * Applies the live debugger theme unless the SDK reports a test environment, in which case the
 * activity keeps the theme it already has.
 */
package com.applovin.debugger.ui;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.core.sdk.utils.AppLovinUtils;
import com.applovin.sdk.R;

/**
 * Base class for activities within the MAX Debugger.
 */
public class DebuggerActivity
        extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (!AppLovinUtils.isTestEnvironment(this)) {
            setTheme(R.style.com_applovin_mediation_MaxDebuggerActivity_Theme_Live);
        }

        // The theme is set before super.onCreate so it takes effect before any views are created.
        super.onCreate(savedInstanceState);
    }
}
