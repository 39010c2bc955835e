/*
 * Static helpers: one drains an InputStream into a byte array, the other converts dp to pixels
 * using a cached display density.
 */
package com.fendabex.adiscope.util;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DesignUtil {

    /**
     * A value of -1 marks the density as not yet read; the first convertDpToPx call caches it, and
     * any Resources passed to later calls are ignored.
     */
    private static float dpToPxRatio = -1;

    public static byte[] inputStreamToByteArray(InputStream stream) {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len;
        byte[] byteArray = null;

        try {
            while ((len = stream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byteArray = byteBuffer.toByteArray();
            byteBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns null if a read throws, because the array is assigned only after the loop ends.
        return byteArray;
    }

    public static int convertDpToPx(float dp, Resources resources) {
        if (dpToPxRatio < 0) {
            dpToPxRatio = resources.getDisplayMetrics().density;
        }

        // With a cached density of 2.0, 1.5 dp gives 3.0 and rounds to 3 pixels; a density of 1.5
        // turns 3 dp into 4.5, which rounds to 5.
        return Math.round(dp * dpToPxRatio);
    }
}
