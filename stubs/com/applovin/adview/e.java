// Stand-in for the AppLovin SDK (its obfuscated public names, as the adiscope adapter calls them):
// no artifact has these names; serves no ads and makes no network requests.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.e.a_2;
import com.applovin.e.b;
import com.applovin.e.d;
import com.applovin.e.i;
import com.applovin.e.m;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded (incentivized) interstitial for one zone. It loads at once and, when shown, plays
 * through: playback began, reward verified ("coin", 1), playback ended fully watched. It can be
 * shown once per load. Every callback is posted to the main looper.
 */
public class e {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mZoneId;
    private final m mSdk;
    private String mUserIdentifier;
    private a_2 mAd;

    public e(String zoneId, m sdk) {
        this.mZoneId = zoneId;
        this.mSdk = sdk;
    }

    /** Preloads an ad and reports it to the load listener. */
    public void a(final d listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                a_2 ad = new a_2();
                mAd = ad;
                if (listener != null) {
                    listener.adReceived(ad);
                }
            }
        });
    }

    /** Sets the user identifier sent with reward validation. */
    public void a(String userIdentifier) {
        this.mUserIdentifier = userIdentifier;
    }

    /** Whether an ad is ready to show. */
    public boolean b() {
        return mAd != null;
    }

    /**
     * Shows the loaded ad. The display listener (adDisplayed/adHidden) is not called here; the
     * click listener is only for clicks, which never happen here.
     */
    public void a(Context context, final com.applovin.e.e rewardListener, final i videoListener, Object displayListener, b clickListener) {
        final a_2 ad = mAd;
        if (ad == null) {
            return;
        }
        mAd = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (videoListener != null) {
                    videoListener.videoPlaybackBegan(ad);
                }
                if (rewardListener != null) {
                    Map<String, String> response = new HashMap<>();
                    response.put("currency", "coin");
                    response.put("amount", "1");
                    rewardListener.userRewardVerified(ad, response);
                }
                if (videoListener != null) {
                    videoListener.videoPlaybackEnded(ad, 100.0, true);
                }
            }
        });
    }
}
