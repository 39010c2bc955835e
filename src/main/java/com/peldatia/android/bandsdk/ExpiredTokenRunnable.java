/*
 * Runs on the session store's looper, posted by the cache worker on a rejected token, and asks the
 * store to renew the token stored at that moment.
 */
package com.peldatia.android.bandsdk;

final class ExpiredTokenRunnable implements Runnable {
    private BandCacheWorker cacheThread;

    ExpiredTokenRunnable(BandCacheWorker cacheThread) {
        this.cacheThread = cacheThread;
    }

    public final void run() {
        this.cacheThread.sessionStore.renewAccessTokenThenRunCacheManager(this.cacheThread.sessionStore.getStoredAccessToken());
    }
}
