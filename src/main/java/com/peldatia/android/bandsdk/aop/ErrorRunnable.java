/*
 * Defers delivery of an error: it holds a listener and an error JSON, and run() passes that JSON
 * to the listener's onError on whichever thread runs it.
 */
package com.peldatia.android.bandsdk.aop;

import com.peldatia.android.bandsdk.listener.BandJsonListener;

import org.json.JSONObject;

/**
 * onError invoke Runnable
 */
final class ErrorRunnable implements Runnable {
   
   private final BandJsonListener listener;
   private final JSONObject        object;
   
   ErrorRunnable(final AsyncCallbackAdvice advice, final BandJsonListener listener, final JSONObject object) {
      this.listener = listener;
      this.object = object;
   }
   
   @Override
   public final void run() {
      listener.onError(object);
   }
}
