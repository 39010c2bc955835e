/*
 * Joins parts into one multipart/form-data body around a random boundary. getContentLength sums
 * each part's header, data and CRLF plus the closing delimiter, and writeRequest writes the same
 * bytes in the same order, so the two must stay in step.
 */
package com.brareno.network.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * multipart/form-data body built from parts; the length is known before writing, so the caller
 * can use fixed-length streaming.
 */
public class PPMultipartRequestEntity {
    private final Set<PPPart> parts;
    private final String boundary;

    public PPMultipartRequestEntity(Set<PPPart> parts) {
        this.parts = parts;
        // The UUID without dashes gives 32 hex characters, so the boundary is 46 characters long.
        this.boundary = "----PPBoundary" + UUID.randomUUID().toString().replace("-", "");
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public long getContentLength() {
        try {
            long length = 0;
            for (PPPart part : parts) {
                length += part.length(boundary);
            }
            return length + getEnd().length;
        } catch (IOException e) {
            // -1 stands for an unknown length when the header bytes cannot be encoded.
            return -1;
        }
    }

    public void writeRequest(OutputStream out) throws IOException {
        for (PPPart part : parts) {
            part.send(out, boundary);
        }
        out.write(getEnd());
        out.flush();
    }

    private byte[] getEnd() throws IOException {
        // The closing delimiter adds two dashes after the boundary and ends the body.
        return ("--" + boundary + "--" + PPPart.CRLF).getBytes(PPPart.CHARSET);
    }
}
