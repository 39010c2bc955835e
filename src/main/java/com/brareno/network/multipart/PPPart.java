/*
 * One part of a multipart body. Subclasses supply the content type, data length and data. length
 * and send build the same header, so the counted size matches the bytes written. Both take the
 * boundary from PPMultipartRequestEntity.
 */
package com.brareno.network.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * One part of a multipart/form-data body: a header block, the data and a closing CRLF.
 */
public abstract class PPPart {
    static final String CRLF = "\r\n";
    static final String CHARSET = "UTF-8";

    private final String name;

    protected PPPart(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Extra Content-Disposition attributes after the name, e.g. {@code ; filename="a.jpg"}.
     */
    protected String getDispositionExtra() {
        return "";
    }

    protected abstract String getContentType();

    protected abstract long getDataLength();

    protected abstract void writeData(OutputStream out) throws IOException;

    private byte[] getHeader(String boundary) throws UnsupportedEncodingException {
        String header = "--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + getDispositionExtra() + CRLF
                + "Content-Type: " + getContentType() + CRLF
                + CRLF;
        // UTF-8, so a non-ASCII name or filename counts its encoded bytes, not its characters.
        return header.getBytes(CHARSET);
    }

    long length(String boundary) throws UnsupportedEncodingException {
        // Header plus data plus closing CRLF; a 100-byte header and 5 data bytes give 107.
        return getHeader(boundary).length + getDataLength() + CRLF.length();
    }

    void send(OutputStream out, String boundary) throws IOException {
        out.write(getHeader(boundary));
        writeData(out);
        // This CRLF ends the data, so the next boundary line starts on its own line.
        out.write(CRLF.getBytes(CHARSET));
    }
}
