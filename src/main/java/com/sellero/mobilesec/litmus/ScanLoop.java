/*
 * Worker body for PackageScanner.startMonitor: clears the shared stop flag, then calls scan every
 * intervalSeconds and posts any non-null result to the handler as message 11000, nested under
 * LitmusBand.LITMUS_KEY.
 */
package com.sellero.mobilesec.litmus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ScanLoop implements Runnable
{
    private final Context context;
    private final Handler handler;
    private final int intervalSeconds;
    private PackageScanner scanner;
    
    ScanLoop(final PackageScanner scanner, final Context context, final Handler handler, final int intervalSeconds) {
        this.scanner = scanner;
        this.context = context;
        this.handler = handler;
        this.intervalSeconds = intervalSeconds;
    }
    
    @Override
    public final void run() {
        // The flag is cleared only when the thread begins running, so a stop requested before that
        // point has no effect.
        PackageScanner.stopRequested = false;
        while (!PackageScanner.stopRequested) {
            final Bundle scan = this.scanner.scan(this.context);
            if (scan != null) {
                final Bundle data = new Bundle();
                data.putBundle(LitmusBand.LITMUS_KEY, scan);
                final Message message = new Message();
                message.what = 11000;
                message.setData(data);
                this.handler.sendMessage(message);
            }
            try {
                // An interrupt only cuts the sleep short; the loop keeps running until
                // stopRequested is set.
                Thread.sleep(this.intervalSeconds * 1000);
            }
            catch (InterruptedException ex) {}
        }
    }
}
