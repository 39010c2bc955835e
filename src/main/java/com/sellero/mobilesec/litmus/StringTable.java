package com.sellero.mobilesec.litmus;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

// The hidden entries of this table and the config cipher are absent from this source and are not
// recovered. get(n) returns "\0absent:<n>", which no path, line, key or value on a device holds, and
// decrypt() returns its input. Own choices: 0 = "#" (a config URL carries its version as
// "<url>#<version>", at most 10 bytes; the fragment is not sent); 1 and 2 place the config file at
// "<app files dir>/<package>.litmus". 3 = "AppName" (the key IntegrityChecker reads). Therefore
// never fire: propertyValuesMatch/hasMatchingFileLine (87-92, 95, 96; LitmusBand skips the property check
// while file 92 is missing), fileContainsMarker, the marker part of the hook check (93, 94), matchesReferenceTelephony
// (41-43), the root exe prefixes in BackgroundChecker (18-21); its exemptions (17, 22-25) never apply.
final class StringTable
{
    /**
     * Indexes run 0 to 96; get() answers any other index with the same "\0absent:<n>" form instead
     * of throwing.
     */
    private static final int SIZE = 97;
    private static String[] table;

    /**
     * Synchronized with the null check so the table is built once. The array is published only
     * after every entry is set, so a reader never sees a half-filled table.
     */
    static synchronized void init() {
        if (table != null) {
            return;
        }
        final String[] t = new String[SIZE];
        for (int i = 0; i < SIZE; ++i) {
            t[i] = "\0absent:" + i;
        }
        t[0] = "#";
        // Entry 1 stays in the absent form. get(1) builds it from the context instead, so with no
        // context the config path starts with "\0absent:1".
        t[2] = ".litmus";
        t[3] = "AppName";
        table = t;
    }

    static String get(final int n) {
        init();
        // This is built fresh on each call and ends in "/", so get(1) + package + get(2) gives
        // "<files dir>/<package>.litmus".
        if (n == 1 && ConfigUpdater.context != null) {
            return ConfigUpdater.context.getFilesDir().getPath() + "/";
        }
        return n >= 0 && n < SIZE ? table[n] : "\0absent:" + n;
    }

    // The cipher is absent: the input is returned unchanged, so only a plain config verifies.
    static String decrypt(final String s) {
        return s;
    }

    // MD5 of the file as 32 upper-case hex digits, or null when it cannot be read.
    static String fileHash(final String path) {
        return hexDigest("MD5", path);
    }

    // SHA-1 of the file as 40 upper-case hex digits, or null when it cannot be read.
    static String fileDigest(final String path) {
        return hexDigest("SHA-1", path);
    }

    private static String hexDigest(final String algorithm, final String path) {
        // A null path gives null, the same answer as an unreadable file.
        if (path == null) {
            return null;
        }
        InputStream in = null;
        try {
            final MessageDigest md = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(path);
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            final StringBuilder sb = new StringBuilder();
            for (final byte b : md.digest()) {
                // Masking and "%02X" give two digits per byte with the leading zero kept: byte -1
                // becomes "FF" and 10 becomes "0A". The length is therefore always twice the
                // digest size.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
    }

    // Reads the rest of the stream as UTF-8; the stream is left open.
    static String readFully(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Decoding once at the end keeps a multi-byte UTF-8 character whole even when it is split
        // across two 8192-byte reads.
        return new String(out.toByteArray(), "UTF-8");
    }

    /**
     * Neither stream is flushed or closed here; the caller owns both.
     */
    static void copy(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
