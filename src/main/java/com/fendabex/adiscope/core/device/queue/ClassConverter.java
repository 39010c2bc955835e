/*
 * Stores tape2 queue entries as JSON text through the shared Utils.getNson() instance and reads
 * them back as the Class given at construction, so each converter serves a single element type.
 */
package com.fendabex.adiscope.core.device.queue;

import com.fendabex.adiscope.util.Utils;
import com.squareup.tape2.ObjectQueue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stores queue items as their JSON form (UTF-8).
 */
public class ClassConverter<T> implements ObjectQueue.Converter<T> {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Class<T> type;

    public ClassConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T from(byte[] source) throws IOException {
        // Reads bytes as UTF-8 to match toStream; both directions must use the same charset.
        return Utils.getNson().fromJson(new String(source, UTF_8), type);
    }

    @Override
    public void toStream(T value, OutputStream sink) throws IOException {
        sink.write(Utils.getNson().toJson(value).getBytes(UTF_8));
    }
}
