/*
 * Defers delivery of a result: it holds a listener and a result JSON, and run() passes that JSON
 * to the listener's onSuccess on whichever thread runs it.
 */
package com.peldatia.android.bandsdk.aop;

import com.peldatia.android.bandsdk.listener.BandJsonListener;

import org.json.JSONObject;

/**
 * onSuccess invoke Runnable
 */
final class SuccessRunnable implements Runnable {
   
   private final BandJsonListener listener;
   private final JSONObject        object;
   
   SuccessRunnable(final AsyncCallbackAdvice advice, final BandJsonListener listener, final JSONObject object) {
      this.listener = listener;
      this.object = object;
   }
   
   @Override
   public final void run() {
      listener.onSuccess(object);
   }
}
