// Stand-in for the Tapjoy ad SDK: connect and setUserID succeed at once (no network traffic);
// each completed video adds REWARD_PER_VIDEO to a local currency balance. Callbacks run on the
// main looper.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    public static final String CURRENCY_NAME = "coins";
    static final int REWARD_PER_VIDEO = 1;

    static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static boolean sConnected;
    private static String sUserId;
    private static Activity sActivity;
    private static int sBalance;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags,
                                  final TJConnectListener listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sConnected = true;
                if (listener != null) {
                    listener.onConnectSuccess();
                }
            }
        });
        // connect reports success for any key or flags; the Tapjoy SDK reports failure on a bad
        // key or with no network.
        return true;
    }

    public static void setUserID(final String userId, final TJSetUserIDListener listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!sConnected) {
                    if (listener != null) {
                        listener.onSetUserIDFailure("Tapjoy is not connected");
                    }
                    return;
                }
                sUserId = userId;
                if (listener != null) {
                    listener.onSetUserIDSuccess();
                }
            }
        });
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The balance is the local counter, and the failure callback is never called;
                    // the SDK fetches the balance from Tapjoy's servers.
                    listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, sBalance);
                }
            }
        });
    }

    static boolean isConnected() {
        return sConnected;
    }

    static void addToBalance(int amount) {
        sBalance += amount;
    }
}
