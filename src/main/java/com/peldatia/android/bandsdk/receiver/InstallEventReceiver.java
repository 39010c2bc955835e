package com.peldatia.android.bandsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldatia.android.bandsdk.network.BandApiRest;
import com.peldatia.android.bandsdk.network.BandProtocols;
import com.peldatia.android.bandsdk.reponse.ApiResult;

/**
 * 설치 이벤트를 수집하기 위함
 * 
 */
public class InstallEventReceiver extends BroadcastReceiver  {

	/**
	 * Sends one request for every broadcast received, on a thread of its own, since onReceive runs
	 * on the main thread. The outcome is only logged, and exceptions are caught so the receiver
	 * never throws.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url 			= BandProtocols.requestJoingBand("", "");
				BandApiRest rest 	= new BandApiRest(url,false);
				try {
					ApiResult result = rest.doWork();
					if(result.isSuccess()){
						Log.d("BAND-SDK", "onReceive success : "+result.toString());
					}else{
						Log.e("BAND-SDK", "onReceive fail : "+result.toString());
					}
				} catch (Exception e) {
					Log.e("BAND-SDK", "onReceive fail",e);
				} finally {
					pendingResult.finish();
				}
			}
		}).start();
	}

}
