/*
 * Collects analytics events in a file-backed queue in the app cache directory and uploads them to
 * the server in batches from a background task. initialize must run first: it opens the queue and
 * posts the first flush 20 seconds later. enqueue and flush return early while the queue is null.
 * Each flush reads up to ten head items at a time, sends them as one report tagged with the report
 * type, and removes them only after a successful response. Each finished send task posts the next
 * flush 300 seconds later. Queue access is synchronized on the singleton instance.
 */
package com.fendabex.adiscope.core.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.device.queue.ClassConverter;
import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;
import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.util.Nson;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AnalyticsReporter {
    /**
     * class with java SingletonHolder pattern.
     * for static instance initialization
     */
    private static class SingletonHolder {
        private static final AnalyticsReporter instance = new AnalyticsReporter();
    }

    public static AnalyticsReporter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * queue file name
     */
    private static final String QUEUE_NAME = "report_log.queue";

    /**
     * declare private constructor for singleton
     */
    private AnalyticsReporter() {
    }

    /**
     * file object queue
     */
    private ObjectQueue<AnalyticData> queue;

    /**
     * queue file path, used when the queue is recreated
     */
    private String queuePath;

    /**
     * remote connection flag
     */
    private boolean sending;

    /**
     * report type sent with each report
     */
    private int reportType = 0;

    /**
     * initialize the queue file and schedule the first flush.
     *
     * @param context context
     * @param type    report type
     * @return true or false
     */
    public synchronized boolean initialize(Context context, int type) {
        // The type is stored before the already-initialized check, so a repeated call still
        // replaces the report type used by later sends even though it returns false.
        reportType = type;
        if (queue != null) {
            AdiscopeLogger.error("already initialized");
            return false;
        }
        // queuePath is kept so that recreateQueue can delete and rebuild this same file.
        File queueFile = new File(context.getCacheDir(), QUEUE_NAME);
        this.queuePath = queueFile.getPath();

        if (!createQueue(queueFile)) {
            AdiscopeLogger.error("report queue not initialized");
            return false;
        }

        sending = false;

        // Only the first upload is posted from here. Every later one is chained from
        // onSendFinished.
        int startInitDelaySeconds = 20;
        scheduleFlush(startInitDelaySeconds);

        return true;
    }

    /**
     * put report event.
     *
     * @param event      event name
     * @param eventValue bundle data
     */
    public synchronized boolean enqueue(String event, Bundle eventValue) {
        // The item is timestamped and its bundle converted to JSON here, so the stored time is the
        // enqueue time, not the upload time.
        AnalyticData data = new AnalyticData(System.currentTimeMillis(), event, Nson.getJsonFromBundle(eventValue));

        if (queue == null) {
            AdiscopeLogger.error("queue is not initialized. call initialize() first");
            return false;
        }

        AdiscopeLogger.debug("queueing the item to report queue: " + data);
        // Caps the queue at 100 items by dropping the oldest: with 100 queued, one head item is
        // removed and the new event becomes the 100th. A failed removal rebuilds the queue empty,
        // or sets it to null if that also fails, and in both cases the new event is not stored.
        while (queue.size() >= 100) {
            try {
                // remove from the file
                AdiscopeLogger.warn("report queue max size reached, removing the item at queue head");
                queue.remove();
            } catch (Exception ex) {
                AdiscopeLogger.errorWithThrowable("failed to remove report queue item from head", ex);
                if (!recreateQueue()) {
                    AdiscopeLogger.error("trying to recreate report queue failed");
                    queue = null;
                }
                return false;
            }
        }

        try {
            queue.add(data);
        } catch (Exception ex) {
            // A failed add triggers the same rebuild, which discards everything pending. The event
            // is lost and false is returned either way.
            AdiscopeLogger.errorWithThrowable("failed to add queue item: " + data, ex);
            if (!recreateQueue()) {
                AdiscopeLogger.error("trying to recreate report queue failed");
                queue = null;
            }
            return false;
        }

        AdiscopeLogger.debug("current report queue size: " + queue.size());

        return true;
    }

    /**
     * send queued reports to the server.
     */
    public synchronized void flush() {
        if (queue == null) {
            AdiscopeLogger.error("queue is not initialized. call initialize() first");
            return;
        }

        // Only one send task runs at a time. A flush requested during an upload is ignored rather
        // than queued; the running task posts the next flush when it ends.
        if (sending) {
            AdiscopeLogger.warn("pushing logs to server in progress");
            return;
        }

        sending = true;
        SendReportsTask sendReportsTask = new SendReportsTask();

        try {
            // Uses the shared thread pool rather than the serial AsyncTask executor, so the upload
            // does not wait behind other AsyncTasks. If starting throws, sending is cleared so a
            // later flush can try again.
            sendReportsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            AdiscopeLogger.errorWithThrowable("error while staring task: ", ex);
            sending = false;
        }
    }

    /**
     * create queue
     *
     * @param queueFile queue file
     * @return true or false
     */
    private boolean createQueue(File queueFile) {
        // Only building the QueueFile is guarded. On failure it returns false and leaves the queue
        // field untouched.
        QueueFile file;
        try {
            file = new QueueFile.Builder(queueFile).build();
        } catch (Exception ex) {
            AdiscopeLogger.errorWithThrowable("failed to build queue file", ex);
            return false;
        }
        queue = ObjectQueue.create(file, new ClassConverter<AnalyticData>(AnalyticData.class));

        return true;
    }

    private boolean recreateQueue() {
        // close the current queue, delete its file and create a new one
        try {
            // Closing first releases the file before it is deleted. If closing fails, false is
            // returned and the callers then set queue to null.
            queue.close();
        } catch (Exception ex) {
            AdiscopeLogger.errorWithThrowable("can't close report queue", ex);
            return false;
        }

        File file = new File(queuePath);

        // A missing file is only logged, and a fresh queue is still built at the same path. A
        // successful rebuild therefore always starts empty, discarding every pending item.
        if (file.exists()) {
            if (!file.delete()) {
                AdiscopeLogger.error("failed to delete queue file: " + queuePath);
                return false;
            }
        } else {
            AdiscopeLogger.error("queue file not exists: " + queuePath);
        }

        return createQueue(file);
    }

    /**
     * @param flushDelaySeconds delay seconds
     */
    private void scheduleFlush(int flushDelaySeconds) {
        // When the debug-file check is true, no flush is posted. Because every later flush is
        // chained from here, periodic uploads then never start, and flush has to be called
        // directly.
        boolean debugMode = AdiscopeLogger.checkDebugFile();
        if (!debugMode) {
            // The delayed flush runs on the main thread, where flush only checks state and starts
            // the background task, so no network work happens there.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flush();
                }
            }, flushDelaySeconds * 1000);
        }
    }

    /**
     * SendReportsTask class.
     * report event to server
     */
    private class SendReportsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... args) {
            return sendReports(args);
        }

        @Override
        protected void onPostExecute(Void nothing) {
            onSendFinished(nothing);
        }

        /**
         * Loops until the queue is empty. Batches of ten are peeked under the reporter's lock, but
         * each batch is sent outside it, so enqueue is not blocked during network calls. For
         * example, with 25 items queued, three requests carry 10, 10 and 5 items. Any failure
         * returns early, and the unsent items stay queued for the flush posted 300 seconds later.
         */
        protected Void sendReports(Void... nothing) {
            if (queue == null) {
                AdiscopeLogger.error("queue is not initialized");
                return null;
            }

            // Without an auth token nothing is sent. The client is asked to retry its
            // initialization, and the items wait for the next scheduled flush.
            if (TextUtils.isEmpty(NetworkClient.getInstance().getAuthToken())) {
                AdiscopeLogger.error("no authorization in SendStatisticsLogTask");
                NetworkClient.getInstance().retryInit();
                return null;
            }
            while (!queue.isEmpty()) {
                List<AnalyticData> reports;
                synchronized (AnalyticsReporter.this) {
                    try {
                        // peek reads without removing, so a failure before the removal below keeps
                        // these items for a later attempt.
                        reports = queue.peek(10);
                        AdiscopeLogger.debug("number of report items - total in the queue: " + queue.size() + ", items to send: " + reports.size());
                    } catch (Exception ex) {
                        AdiscopeLogger.errorWithThrowable("can't get report entries from the queue", ex);
                        if (!recreateQueue()) {
                            AdiscopeLogger.error("trying to recreate report queue failed");
                            queue = null;
                        }
                        return null;
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        AdiscopeLogger.errorWithThrowable("OutOfMemoryError during getting report entries from the queue", e);
                        try {
                            if (!recreateQueue()) {
                                AdiscopeLogger.error("trying to recreate report queue failed");
                                queue = null;
                            }
                        } catch (Throwable throwable) {
                            AdiscopeLogger.errorWithThrowable("failed to recreate the queue", throwable);
                        }
                        return null;
                    }
                }

                // Each request bundles the batch with the current time and the report type set by
                // the latest initialize call.
                AnalyticsReport originReport = new AnalyticsReport(System.currentTimeMillis(), reportType, reports);
                Executor<String> echo = NetworkClient.getApi().reportAnalytics(originReport);
                Response<String> resp;

                try {
                    resp = echo.execute();
                } catch (IOException e) {
                    AdiscopeLogger.error("NRest response failure: IOException: " + e);
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    AdiscopeLogger.error("NRest response failure: Exception: " + e);
                    e.printStackTrace();
                    return null;
                } catch (Throwable e) {
                    AdiscopeLogger.error("NRest response failure: Throwable: " + e);
                    e.printStackTrace();
                    return null;
                }

                // A non-success status leaves the batch at the head, so the same items are sent
                // again on the next flush.
                if (!resp.isSuccessful()) {
                    AdiscopeLogger.error("NRest response failure: code: " + resp.code());
                    return null;
                }

                synchronized (AnalyticsReporter.this) {
                    try {
                        // Removal happens only after a successful response and uses the count that
                        // was peeked for this batch.
                        queue.remove(reports.size());
                    } catch (Exception ex) {
                        AdiscopeLogger.errorWithThrowable("failed to remove entries", ex);
                        return null;
                    }
                    AdiscopeLogger.debug("number of report items remaining: " + queue.size());
                }
            }

            AdiscopeLogger.debug("no remaining report entry in the queue");
            return null;
        }

        /**
         * Runs on the main thread after whichever path sendReports took, so every finished
         * attempt, failed or not, posts the next flush 300 seconds later before sending is
         * cleared.
         */
        protected void onSendFinished(Void nothing) {
            // report log send time scheduling
            int flushIntervalSeconds = 300;
            scheduleFlush(flushIntervalSeconds);
            sending = false;
        }
    }

}
