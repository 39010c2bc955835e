package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.AsyncTask;

import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.util.DesignUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * The type File download task.
 *
 */
public class FileDownloadTask extends AsyncTask<Void, Void, byte[]> {
    public String url;

    /**
     * Instantiates a new File download task.
     *
     * @param url the url
     */
    public FileDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected byte[] doInBackground(Void... v) {
        return downloadBytes(v);
    }

    /**
     * Download bytes byte [ ].
     *
     * @param v the v
     * @return the byte [ ]
     */
    protected byte[] downloadBytes(Void... v) {
        // Any failure, including a bad URL or an I/O error, is logged and turned into a null
        // result. Callers must treat null as a failed download. The stream is not closed when
        // reading throws.
        try {
            URL imgUrl = new URL(url);
            InputStream in = imgUrl.openConnection().getInputStream();
            byte[] bytes = DesignUtil.inputStreamToByteArray(in);
            in.close();
            return bytes;
        } catch (Throwable t) {
            AdiscopeLogger.error("FileDownloadTask error. url : " + url + ", error : " + t);
        }

        return null;
    }
}
