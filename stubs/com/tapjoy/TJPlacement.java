// Stand-in for the Tapjoy ad SDK: a placement whose content is ready right after requestContent
// (no network traffic); showContent reports show, video start/complete and dismiss on the main looper.
package com.tapjoy;

/**
 * isContentAvailable and isContentReady both read the one flag here, while in the Tapjoy SDK
 * content can be available before it is cached and ready to show.
 */
public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private TJPlacementVideoListener mVideoListener;
    private boolean mContentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        mVideoListener = listener;
    }

    public void requestContent() {
        Tapjoy.sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    if (mListener != null) {
                        mListener.onRequestFailure(TJPlacement.this, new TJError(0, "Tapjoy is not connected"));
                    }
                    return;
                }
                mContentReady = true;
                if (mListener != null) {
                    mListener.onRequestSuccess(TJPlacement.this);
                    mListener.onContentReady(TJPlacement.this);
                }
            }
        });
    }

    public boolean isContentAvailable() {
        return mContentReady;
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    public void showContent() {
        Tapjoy.sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mContentReady) {
                    if (mVideoListener != null) {
                        mVideoListener.onVideoError(TJPlacement.this, "content is not ready: " + mName);
                    }
                    return;
                }
                mContentReady = false;
                if (mListener != null) {
                    mListener.onContentShow(TJPlacement.this);
                }
                if (mVideoListener != null) {
                    mVideoListener.onVideoStart(TJPlacement.this);
                }
                // The reward is added to the local balance as soon as the video starts, with no
                // server involved.
                Tapjoy.addToBalance(Tapjoy.REWARD_PER_VIDEO);
                if (mVideoListener != null) {
                    // A balance query started here is answered before the dismiss posted below.
                    mVideoListener.onVideoComplete(TJPlacement.this);
                }
                Tapjoy.sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onContentDismiss(TJPlacement.this);
                        }
                    }
                });
            }
        });
    }
}
