// Stand-in for the AppLovin SDK (its obfuscated public names, as the adiscope adapter calls them):
// no artifact has these names; serves no ads and makes no network requests.
package com.applovin.e;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.b.e.w;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;

/**
 * The SDK object (AppLovinSdk): one per process. Initialization has nothing to start here; it
 * completes on the main looper, where the listener hears it.
 */
public class m {
    private static m sInstance;

    private boolean mInitialized;
    /** The core SDK of this instance. */
    public final w c;

    private m(Context context) {
        c = new w(context, null, new JSONObject());
    }

    /** Every SDK instance made so far. */
    public static synchronized Collection<m> g() {
        return sInstance == null ? Collections.<m>emptyList() : Collections.singletonList(sInstance);
    }

    /** The SDK instance. */
    public static synchronized m a(Context context) {
        if (sInstance == null) {
            sInstance = new m(context);
        }
        return sInstance;
    }

    /** Initializes the SDK and reports completion to the listener. */
    public static void a(Context context, final a_2 listener) {
        final m sdk = a(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (sdk) {
                    sdk.mInitialized = true;
                }
                if (listener != null) {
                    listener.onSdkInitialized(new n());
                }
            }
        });
    }

    /** Whether the SDK is initialized. */
    public synchronized boolean d() {
        return mInitialized;
    }

    /** Init listener. */
    public interface a_2 {
        void onSdkInitialized(n configuration);
    }
}
