package com.fendabex.adiscope.listener;

/**
 * Called once the SDK initialization has finished, successfully or not.
 */
public interface AdiscopeInitializeListener {
    /**
     * This is called for both outcomes; isSuccess tells them apart.
     */
    void onInitialized(boolean isSuccess);
}
