// Stand-in for Facebook (Meta) Audience Network: its .aar has live network code; this one serves no
// ads and makes no network requests.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A rewarded video that loads at once and, when shown, plays through: impression, completed (the
 * reward), closed. Like the real ad it can be shown once per load. Every callback is posted to the
 * main looper.
 */
public class RewardedVideoAd implements Ad {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private RewardedVideoAdListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public RewardedVideoAd(Context context, String placementId) {
        this.mPlacementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        mListener = config.listener;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                // Without a placement id there is nothing to fill.
                if (mPlacementId == null || mPlacementId.length() == 0) {
                    mListener.onError(RewardedVideoAd.this, AdError.NO_FILL);
                    return;
                }
                mLoaded = true;
                mListener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean isAdInvalidated() {
        // Only destroy invalidates an ad here; the real SDK also invalidates a loaded ad once it
        // expires.
        return mDestroyed;
    }

    public boolean show() {
        if (!mLoaded || mDestroyed) {
            return false;
        }
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed || mListener == null) {
                    return;
                }
                // This stub never calls onAdClicked; the real ad reports a tap on it.
                mListener.onLoggingImpression(RewardedVideoAd.this);
                mListener.onRewardedVideoCompleted();
                mListener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
        mListener = null;
    }

    public static class RewardedVideoLoadAdConfig {
        private final RewardedVideoAdListener listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            this.listener = listener;
        }
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener mListener;

        RewardedVideoAdLoadConfigBuilder() {
        }

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
            return this;
        }

        /** The bid payload picks the auctioned ad; every load here gives the same ad. */
        public RewardedVideoAdLoadConfigBuilder withBid(String bidPayload) {
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(mListener);
        }
    }
}
