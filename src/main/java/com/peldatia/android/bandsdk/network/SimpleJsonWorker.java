/*
 * Runs one BandApiRest request off the calling thread and reports the outcome on the main thread.
 * execute submits this runnable to a thread pool. run calls doWork, then posts a SuccessNotifier
 * or ErrorNotifier to a main-Looper Handler, and the notifier hands the result, as JSON, to the
 * listener's onSuccess or onError.
 */
package com.peldatia.android.bandsdk.network;

import android.os.Handler;
import android.os.Looper;

import com.peldatia.android.bandsdk.listener.BandJsonListener;
import com.peldatia.android.bandsdk.reponse.ApiResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SimpleJsonWorker  implements java.lang.Runnable 
{

	private BandApiRest apiRest;
	/**
	 * Package-private so the notifier runnables can reach it.
	 */
	BandJsonListener listener;
	
	public SimpleJsonWorker(final String url, final BandJsonListener listener, final String clientSecret,
							final String requestBody){
		
		apiRest = new BandApiRest(url, clientSecret, requestBody);
		this.listener = listener; 
	}
	
	public SimpleJsonWorker(final String url, final BandJsonListener listener, final boolean sslVerification){
			
		apiRest = new BandApiRest(url, sslVerification);
		this.listener = listener;
	}
	
	public void execute(){
		
		// Each call creates its own cached pool, so separate execute calls share no threads.
		ExecutorService executorService = Executors.newCachedThreadPool();
		executorService.execute(this);
	}
	
	@Override
	public void run() {
		
		final ApiResult apiResult = apiRest.doWork();
		
		if(apiResult.isSuccess()){
			
			Handler handle = new Handler(Looper.getMainLooper());
			handle.post(new SuccessNotifier(this, apiResult));
		}else{

			Handler handle = new Handler(Looper.getMainLooper());
			handle.post(new ErrorNotifier(this, apiResult));
		}
		
	}
}
