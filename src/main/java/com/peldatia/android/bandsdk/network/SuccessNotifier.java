/*
 * Counterpart of ErrorNotifier for successful requests: SimpleJsonWorker posts it through a
 * main-looper Handler, and run gives the ApiResult's JSON to the listener's onSuccess.
 */
package com.peldatia.android.bandsdk.network;

import com.peldatia.android.bandsdk.reponse.ApiResult;

final class SuccessNotifier
  implements java.lang.Runnable
{
  private final ApiResult result;
  private SimpleJsonWorker worker;
  
  SuccessNotifier(final SimpleJsonWorker worker, final ApiResult result) {
	  this.worker = worker;
	  this.result = result;
  }

  @Override
  public final void run() {
    this.worker.listener.onSuccess(this.result.toJSONObject());
  }
}
