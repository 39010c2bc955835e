package com.brareno.base;

import android.content.Context;

import com.brareno.base.internal.PPBaseImpl;

/**
 * Base component: application context, foreground state and SDK version.
 */
public interface PPBase {

    /**
     * A lazily created singleton using double-checked locking, like PPAuth.Factory.
     */
    public static class Factory {
        /**
         * Volatile, so threads reading without the lock never see a partly constructed instance.
         */
        private static volatile PPBase instance;
        public static PPBase getInstance() {
            if (instance == null) {
                synchronized (PPBase.class) {
                    // Second check under the lock, so threads racing past the first check create
                    // only one PPBaseImpl.
                    if (instance == null) {
                        instance = new PPBaseImpl();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Sets up the data cache and image loader and starts tracking activity lifecycles.
     */
    public void initialize(Context context);

    /**
     * @return the Application context, or null before initialize
     */
    public Context getAppContext();

    /**
     * @return true while an activity of the app is resumed
     */
    public boolean isAppForeground();

    public String getSdkVersion();
}
