package com.brareno.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image loading through universal-image-loader. initialize must run before any load.
 */
public class PPImageUtil {

    // corner radius of the "Rectangle" variants, in dp
    private static final int RECTANGLE_RADIUS_DP = 8;

    /**
     * Every load shares these options. Memory and disk caching let repeat displays of the same uri
     * skip the network.
     */
    private static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Sets up the shared ImageLoader once; later calls do nothing.
     */
    public static synchronized void initialize(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The check and the init both run under the class lock, so calls from several entry
        // points, even concurrent ones, initialise the loader only once.
        if (imageLoader.isInited()) {
            return;
        }
        // The loader keeps its context for the process lifetime. Using the application context
        // keeps a passed Activity from being held. The given context is used only when it has no
        // application context.
        Context appContext = context.getApplicationContext();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext != null ? appContext : context)
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        imageLoader.init(config);
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Loads synchronously (not on the main thread); null when the image cannot be loaded.
     */
    public static Bitmap getBitmapByUri(String uri) {
        return getBitmapByUri(uri, defaultOptions);
    }

    public static Bitmap getBitmapByUri(String uri, DisplayImageOptions options) {
        // loadImageSync blocks until the image is decoded, so calling it on the main thread
        // freezes the UI.
        return getImageLoader().loadImageSync(uri, options);
    }

    /**
     * A member's profile image with rounded corners.
     */
    public static void displayImageUserRectangle(Context context, String uri, ImageView imageView) {
        // Options are built per call because the corner radius in pixels depends on the density of
        // this context.
        getImageLoader().displayImage(uri, imageView, getRectangleOptions(context));
    }

    /**
     * A member's profile image as is; listener may be null.
     */
    public static void displayImageUser(String uri, ImageView imageView, ImageLoadingListener listener) {
        getImageLoader().displayImage(uri, imageView, defaultOptions, listener);
    }

    /**
     * An app's image (icon or banner) with rounded corners.
     */
    public static void displayImageAppRectangle(Context context, String uri, ImageView imageView) {
        getImageLoader().displayImage(uri, imageView, getRectangleOptions(context));
    }

    /**
     * Draws the drawable into a square bitmap of sizeDp x sizeDp.
     */
    public static Bitmap drawableToBitmapWithResize(Context context, Drawable drawable, int sizeDp) {
        int size = dpToPx(context, sizeDp);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The bitmap is stretched to size x size without keeping its aspect ratio, so a
            // 200x100 source gets distorted.
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), size, size, true);
        }
        // Non-bitmap drawables such as shapes or vectors are drawn into an empty square, with
        // bounds covering all of it.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return bitmap;
    }

    private static DisplayImageOptions getRectangleOptions(Context context) {
        // cloneFrom keeps the caching flags of defaultOptions; only the displayer differs.
        return new DisplayImageOptions.Builder()
                .cloneFrom(defaultOptions)
                .displayer(new RoundedBitmapDisplayer(dpToPx(context, RECTANGLE_RADIUS_DP)))
                .build();
    }

    private static int dpToPx(Context context, int dp) {
        // The result is never below 1 px, because createBitmap rejects a zero size. Example: 8 dp
        // at density 2.75 gives 22 px.
        return Math.max(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
