package com.brareno.base.util;

import android.content.Context;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.io.File;
import java.io.IOException;

public class PPFileUtil {
    private static final PPLogger logger = PPLoggerFactory.getLogger(PPFileUtil.class);

    /**
     * Creates an empty file "pp_*.ext" in the external cache directory, or the internal one when
     * there is none. Returns null if it cannot be created.
     */
    public static File createTempFile(Context context, String ext) {
        // The external cache is null when shared storage is unavailable. Falling back to the
        // internal cache means there is always a directory to create the file in.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        try {
            // The platform puts a unique part between prefix and suffix, so repeated calls never
            // return the same file. ext is given without its dot: "jpg" gives "pp_<unique>.jpg".
            return File.createTempFile("pp_", "." + ext, dir);
        } catch (IOException e) {
            logger.e("createTempFile failed", e);
            return null;
        }
    }

    /**
     * The text after the last dot of the name, or "" when there is none.
     */
    public static String getFileExt(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Only the last dot counts: "a.tar.gz" gives "gz", and "name." gives "".
        int dot = fileName.lastIndexOf('.');
        return (dot < 0) ? "" : fileName.substring(dot + 1);
    }
}
