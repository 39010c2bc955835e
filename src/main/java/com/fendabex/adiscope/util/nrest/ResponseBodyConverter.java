package com.fendabex.adiscope.util.nrest;

/**
 * Turns the raw body of a 2xx response into an instance of the response type.
 */
public interface ResponseBodyConverter {
    /**
     * The result is an Object, so the caller casts it to the type it asked for.
     */
    Object convert(Class type, String responseBody);
}
