/*
 * Runnable that SimpleJsonWorker posts to the main thread after a failed request; run passes the
 * ApiResult, as JSON, to the worker listener's onError.
 */
package com.peldatia.android.bandsdk.network;

import com.peldatia.android.bandsdk.reponse.ApiResult;

final class ErrorNotifier
  implements java.lang.Runnable
{
  private final ApiResult result;
  private SimpleJsonWorker worker;
  
  ErrorNotifier(final SimpleJsonWorker worker, final ApiResult result) {
	  this.worker = worker;
	  this.result = result;
  }

  @Override
  public final void run() {
	  this.worker.listener.onError(this.result.toJSONObject());
  }
}
