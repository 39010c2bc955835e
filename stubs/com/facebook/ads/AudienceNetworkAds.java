// Stand-in for Facebook (Meta) Audience Network: its .aar has live network code; this one serves no
// ads and makes no network requests.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Initialization has nothing to start here; it succeeds, and the listener hears it on the main
 * looper. The initialized state is kept for the process.
 */
public class AudienceNetworkAds {
    private static boolean sInitialized;

    private AudienceNetworkAds() {
    }

    public static synchronized boolean isInitialized(Context context) {
        return sInitialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    private static synchronized void setInitialized() {
        sInitialized = true;
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();
    }

    public static class InitSettingsBuilder {
        private InitListener mListener;

        InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            mListener = listener;
            return this;
        }

        public void initialize() {
            final InitListener listener = mListener;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setInitialized();
                    if (listener != null) {
                        listener.onInitialized(new InitResult() {
                            @Override
                            public boolean isSuccess() {
                                // This stub always reports success; real Audience Network
                                // initialization can report failure through this result.
                                return true;
                            }
                        });
                    }
                }
            });
        }
    }
}
