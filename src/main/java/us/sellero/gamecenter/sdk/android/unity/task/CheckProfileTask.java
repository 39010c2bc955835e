/*
 * Polls the profile hourly: each run requests it with the stored listener once its empty
 * background step finishes, then posts a new task to the main looper, so one execute() starts an
 * endless cycle.
 */
package us.sellero.gamecenter.sdk.android.unity.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.peldatia.android.bandsdk.BandManager;
import com.peldatia.android.bandsdk.listener.BandJsonListener;

public class CheckProfileTask extends AsyncTask<Void ,Void, String[]>{

    private static long CALL_PERIOD_MILLIS = 60*60*1000; // 1 hour
    private BandManager bandManager = null;
    private BandJsonListener listener = null;

    public CheckProfileTask(BandManager bandManager, BandJsonListener listener){
        this.bandManager = bandManager;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(String[] strings) {
        bandManager.getProfile(listener);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh instance is needed because an AsyncTask can be executed only once.
                new CheckProfileTask(bandManager, listener).execute();
            }
        }, CALL_PERIOD_MILLIS);
        super.onPostExecute(strings);
    }

    @Override
    protected String[] doInBackground(Void... voids) {
        // Nothing runs off the main thread; the null result only triggers onPostExecute.
        return null;
    }
}
