/*
 * Drains an InputStream into a UTF-8 string and closes it through closeQuietly, which closes any
 * Closeable while swallowing IOException.
 */
package com.brareno.base.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class PPStreamUtil {

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readStreamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps a UTF-8 character split across two 4096-byte reads
            // whole.
            return out.toString("UTF-8");
        } finally {
            // Runs even when read throws, so the stream is closed on every path.
            closeQuietly(in);
        }
    }

    /**
     * Closes without throwing; null is allowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignore) {
        }
    }
}
