package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

/**
 * The type Bitmap load task.
 *
 */
public class BitmapLoadTask extends FileDownloadTask {
    /**
     * The Image view.
     */
    ImageView imageView;

    /**
     * Instantiates a new Bitmap load task.
     *
     * @param imageView the image view
     * @param url       the url
     */
    public BitmapLoadTask(ImageView imageView, String url) {
        super(url);
        this.imageView = imageView;
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        showBitmap(bytes);
    }

    /**
     * Show bitmap.
     *
     * @param bytes the bytes
     */
    protected void showBitmap(byte[] bytes) {
        // Runs on the main thread. A non-null download is cached under its URL before decoding, so
        // the next loadImage call for the same URL skips the network. A null result leaves the
        // view unchanged.
        super.onPostExecute(bytes);
        if (bytes != null) {
            AdvancedOfferwallActivity.bitmapCache.put(url, bytes);
        }

        if (bytes != null) {
            try {
                // Decode and display errors are swallowed, so a corrupt image just leaves the
                // previous content in place.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imageView.setImageBitmap(bitmap);

                if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
                    // parent view의 invalidate() 호출
                    ((ViewGroup) imageView.getParent()).invalidate();
                }
            } catch (Throwable t) {
            }
        }
    }
}
