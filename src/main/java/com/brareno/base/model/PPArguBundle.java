package com.brareno.base.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Chainable builder of the arguments Bundle passed to a PPActivity screen.
 */
public class PPArguBundle {

    private final Bundle mBundle = new Bundle();

    /**
     * Returns this, so calls can be chained.
     */
    public PPArguBundle putSerializable(String key, Serializable value) {
        mBundle.putSerializable(key, value);
        return this;
    }

    /**
     * Returns the live bundle, not a copy; later puts still change it.
     */
    public Bundle getBundle() {
        return mBundle;
    }
}
