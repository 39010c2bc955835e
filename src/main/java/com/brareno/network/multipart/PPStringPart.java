/*
 * A text field whose value is encoded once in the constructor, so the counted length and the
 * written data come from the same bytes.
 */
package com.brareno.network.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * A plain text form field, sent as UTF-8.
 */
public class PPStringPart extends PPPart {
    private final byte[] data;

    public PPStringPart(String name, String value) {
        super(name);
        byte[] bytes;
        try {
            // A null value is sent as an empty field; a failed encoding also leaves the data
            // empty.
            bytes = (value == null ? "" : value).getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            bytes = new byte[0];
        }
        this.data = bytes;
    }

    @Override
    protected String getContentType() {
        return "text/plain; charset=" + CHARSET;
    }

    @Override
    protected long getDataLength() {
        return data.length;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        out.write(data);
    }
}
