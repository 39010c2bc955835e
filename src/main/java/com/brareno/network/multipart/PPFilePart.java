/*
 * A file form field: the file's name goes into the part header, its content type is guessed from
 * that name, its size feeds the precomputed body length, and its bytes are copied to the stream in
 * chunks when the body is written.
 */
package com.brareno.network.multipart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * A file form field. The file is read when the body is written, so it must still exist then.
 */
public class PPFilePart extends PPPart {
    private final File file;

    public PPFilePart(String name, File file) {
        super(name);
        this.file = file;
    }

    @Override
    protected String getDispositionExtra() {
        return "; filename=\"" + file.getName() + "\"";
    }

    @Override
    protected String getContentType() {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        // A name with no known extension, such as "data", falls back to the generic binary type.
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    protected long getDataLength() {
        // Must equal the number of bytes writeData copies, since it is summed into the declared
        // body length.
        return file.length();
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Only the count read each time is written, so a last read of 100 bytes writes 100,
            // not 8192.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }
}
