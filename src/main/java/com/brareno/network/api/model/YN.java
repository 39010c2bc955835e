package com.brareno.network.api.model;

/**
 * Yes/no flag as the API server sends it ("Y" or "N").
 */
public enum YN {
    /**
     * Gson matches these by name, so they must stay exactly Y and N.
     */
    Y, N
}
