// Stand-in for the Mintegral (Mobvista) ad SDK: a rewarded video that loads at once (no network
// traffic) and "plays" by reporting shown, completed and closed with a reward, on the main looper.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {
    public static final String REWARD_NAME = "reward";
    public static final float REWARD_AMOUNT = 1f;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlacementId;
    private final String mUnitId;
    private RewardVideoListener mListener;
    private boolean mReady;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        mPlacementId = placementId;
        mUnitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                if (mListener != null) {
                    mListener.onLoadSuccess(mPlacementId, mUnitId);
                    mListener.onVideoLoadSuccess(mPlacementId, mUnitId);
                }
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show(String rewardId, String userId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (!mReady) {
                    mListener.onShowFail("video is not ready");
                    return;
                }
                mReady = false;
                mListener.onAdShow();
                mListener.onVideoComplete(mPlacementId, mUnitId);
                mListener.onEndcardShow(mPlacementId, mUnitId);
                mListener.onAdClose(true, REWARD_NAME, REWARD_AMOUNT);
            }
        });
    }
}
