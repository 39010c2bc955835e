/*
 * Runs on the cache worker's looper, mapping message code 0 to makeInitCache and 1 to
 * remakeExpiredCache. Each job runs to completion before the next message is handled, and other
 * codes are ignored.
 */
package com.peldatia.android.bandsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CacheMessageHandler extends Handler {
    private BandCacheWorker cacheThread;

    CacheMessageHandler(BandCacheWorker thread, Looper looper) {
        super(looper);
        this.cacheThread = thread;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            case 0: // init cache
                BandCacheWorker.logger.d("handleMessage INIT_CACHE_MESSAGE");
                this.cacheThread.makeInitCache();
                break;
            case 1: // recache
                BandCacheWorker.logger.d("handleMessage RECACHE_MESSAGE");
                this.cacheThread.remakeExpiredCache();
                break;
        }
    }
}
