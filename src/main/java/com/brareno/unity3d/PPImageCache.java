/*
 * Fetches an image by URL on a background PPTask, re-encodes it as full-quality JPEG and hands the
 * bytes to a PPUnityCallback for the given request id. The method returns the started AsyncTask.
 * PPImageUtil is initialized with the application context on every call, before any loading
 * starts.
 */
package com.brareno.unity3d;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.exception.PPException;
import com.brareno.base.task.PPTask;
import com.brareno.base.util.PPImageUtil;
import com.brareno.unity.callback.PPUnityCallback;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

public class PPImageCache {

    public static AsyncTask<String, Void, byte[]> getImage(String url, boolean disableCache, String requestId) {
        PPImageUtil.initialize(UnityPlayer.currentActivity.getApplicationContext());
        // disableCache turns memory and disk caching off together. ARGB_8888 keeps full color
        // depth before the JPEG encoding.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(!disableCache).cacheOnDisk(!disableCache).bitmapConfig(Bitmap.Config.ARGB_8888).build();

        PPTask<String, byte[]> task = new PPTask<String, byte[]>(new PPCallbackWrapped<byte[], byte[]>(new PPUnityCallback<byte[]>(requestId))) {
            private byte[] mData;

            @Override
            protected byte[] doWork(String s) throws PPException {
                Bitmap bitmap = PPImageUtil.getBitmapByUri(s, options);
                if (bitmap == null) {
                    // A failed load is reported as a PPException with code -1 rather than as empty
                    // data.
                    throw new PPException(-1, "load fail");
                }
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bout);
                // The encoded bytes are already in bout, so the bitmap is no longer needed and can
                // be recycled.
                bitmap.recycle();

                mData = bout.toByteArray();
                return mData;
            }

            public byte[] getData() {
                return mData;
            }
        };

        // The url passed here becomes the s argument of doWork.
        return task.execute(url);
    }
}
