/*
 * Links callbacks to activity results. registerCallback files a callback under a random request
 * code and signals onPrepare. onActivityResult later claims it by that code, signals onComplete at
 * once, then posts success or failure to the main thread. Extras named value and exception carry
 * the outcome, and a non-OK result without an exception becomes a PPCancelException.
 */
package com.brareno.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;

import java.util.Random;

public class PPCallbackManager {

    /**
     * Keys are the short request codes widened to int, and each value stays from registration
     * until its result arrives.
     */
    private static volatile SparseArray<PPCallback<Object>> callbacks = new SparseArray<PPCallback<Object>>();

    public static short registerCallback(PPCallback<Object> callback) {
        if (callback == null) {
            throw new NullPointerException("Argument 'callback' cannot be null");
        }
        short requestCode = generateRequestCode();
        callbacks.put(requestCode, callback);
        callback.onPrepare();
        return requestCode;
    }

    public static boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Codes not registered here return false, letting the caller handle that result itself.
        final PPCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            // Removing before dispatch makes each code single-use: a second result for it finds
            // nothing and returns false.
            callbacks.remove(requestCode);
            callback.onComplete();
            if (resultCode == Activity.RESULT_OK) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            // A value extra wins over an exception extra when both are present;
                            // with neither, success is reported with null.
                            if (data.hasExtra("value")) {
                                callback.onSuccess(data.getSerializableExtra("value"));
                            } else if (data.hasExtra("exception")) {
                                callback.onFail((PPException) data.getSerializableExtra("exception"));
                            } else {
                                callback.onSuccess(null);
                            }
                        } else {
                            callback.onSuccess(null);
                        }
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.hasExtra("exception")) {
                            callback.onFail((PPException) data.getSerializableExtra("exception"));
                        } else {
                            callback.onFail(new PPCancelException());
                        }
                    }
                });
            }
            return true;
        }
        return false;
    }

    // Picks a random request code in the range 10000..32766
    private static short generateRequestCode() {
        Random random = new Random();
        int code = random.nextInt(Short.MAX_VALUE);
        if (code < 10000) {
            // Roughly 31% of draws (0..9999 out of 32767) are rejected and redrawn, so about 1.4
            // draws are needed on average.
            return generateRequestCode();
        }
        return (short) code;
    }
}
