package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.RowHolderBase;

/**
 * The type Holder bitmap load task.
 *
 */
public class HolderBitmapLoadTask extends FileDownloadTask {
    /**
     * The Image view.
     */
    ImageView imageView;
    /**
     * The Holder.
     */
    RowHolderBase holder;
    /**
     * The Position.
     */
    final int position;

    /**
     * Instantiates a new Holder bitmap load task.
     *
     * @param imageView the image view
     * @param url       the url
     * @param holder    the holder
     */
    public HolderBitmapLoadTask(ImageView imageView, String url, RowHolderBase holder) {
        super(url);
        this.imageView = imageView;
        this.holder = holder;
        // Records the holder's position at creation time so the result can be matched against
        // later rebinding.
        this.position = holder.position;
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
        // The result is cached even when it is not displayed, so a rebinding to the same URL can
        // still use it.
        super.onPostExecute(bytes);
        if (bytes != null) {
            AdvancedOfferwallActivity.bitmapCache.put(url, bytes);
        }
        // holder 가 다른 위치로 재사용된 경우 표시하지 않는다
        if (position != holder.position) {
            return;
        }

        if (bytes != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // A second guard: the view's tag must still be this URL. A tag that is not a
                // String, or a null tag, throws and is swallowed by the catch below.
                if (((String) imageView.getTag()).equals(this.url)) {
                    imageView.setImageBitmap(bitmap);
                    if (imageView.getParent() != null && imageView.getParent() instanceof ViewGroup) {
                        // parent의 invalidate() 호출
                        ((ViewGroup) imageView.getParent()).invalidate();
                    }
                }
            } catch (Throwable t) {
            }
        }
    }
}
