/*
 * Stores reward transactions in a file-backed queue in the cache directory and delivers them to
 * the server from a background task. Failed deliveries are re-queued for a limited number of
 * attempts. initialize opens the queue and starts a check that repeats every 30 seconds. A check
 * starts a send only when the queue is non-empty, no send is running and nextCheckTime has passed;
 * nextCheckTime then moves 180 seconds ahead. An enqueue made while idle pulls nextCheckTime to
 * the present, so the next check sends. The send task snapshots the queue and uses
 * removedDuringSend to remove only its own items afterwards.
 */
package com.fendabex.adiscope.core.transaction;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.fendabex.adiscope.core.device.AdiscopeLogger;
import com.fendabex.adiscope.core.device.queue.ClassConverter;
import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;
import com.fendabex.adiscope.core.model.request.TransactionData;
import com.fendabex.adiscope.core.network.NetworkClient;
import com.fendabex.adiscope.util.Nson;
import com.fendabex.adiscope.util.nrest.Executor;
import com.fendabex.adiscope.util.nrest.Response;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class TransactionReporter {
    /**
     * class with java SingletonHolder pattern.
     * for static instance initialization
     */
    private static class SingletonHolder {
        private static final TransactionReporter instance = new TransactionReporter();
    }

    public static TransactionReporter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * queue file name
     */
    private static final String QUEUE_NAME = "transaction.queue";

    private TransactionReporter() {
    }

    /**
     * Guards the queue and removedDuringSend. It is used instead of synchronizing on the instance,
     * and recreateQueue takes it too.
     */
    private final Object lock = new Object();
    /**
     * file object queue
     */
    private ObjectQueue<TransactionData> queue;
    /**
     * queue file path, used when the queue is recreated
     */
    private String queuePath;
    /**
     * next check time
     */
    private long nextCheckTime = System.currentTimeMillis() + 10000L;
    /**
     * interval between schedule checks in milliseconds
     */
    private int retryIntervalMs;
    /**
     * remote connection flag
     */
    private boolean sending;
    /**
     * head items dropped by enqueue since the current send snapshot was taken
     */
    private int removedDuringSend;
    /**
     * handler for scheduling
     */
    private Handler handler;
    /**
     * runnable for event
     */
    private Runnable checkRunnable;

    /**
     * A call made while the queue exists returns false before any scheduler state is touched. A
     * call whose queue creation fails also returns before the check loop starts.
     */
    public boolean initialize(Context context) {
        synchronized (lock) {
            if (queue != null) {
                AdiscopeLogger.error("already initialized");
                return false;
            }

            File queueFile = new File(context.getCacheDir(), QUEUE_NAME);
            this.queuePath = queueFile.getPath();

            if (!createQueue(queueFile)) {
                AdiscopeLogger.error("transaction queue not initialized");
                return false;
            }
        }

        // This sets only the polling rate. The spacing between sends comes from nextCheckTime.
        retryIntervalMs = 30000;

        handler = new Handler(context.getMainLooper());
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                // The re-post sits in finally, so an exception from checkSchedule is logged and
                // the 30-second loop keeps running. Nothing in this class removes the callback.
                try {
                    checkSchedule();
                } catch (Throwable throwable) {
                    AdiscopeLogger.errorWithThrowable("failed to checkSchedule", throwable);
                } finally {
                    handler.postDelayed(checkRunnable, retryIntervalMs);
                }
            }
        };
        startScheduler();

        return true;
    }

    /**
     * put report event
     */
    public boolean enqueue(String event, Bundle data) {
        // Events with a null or empty name are rejected before anything is stored.
        if (TextUtils.isEmpty(event)) {
            AdiscopeLogger.error("event argument is empty");
            return false;
        }

        TransactionData transactionData = new TransactionData(System.currentTimeMillis(), event, Nson.getJsonFromBundle(data));

        AdiscopeLogger.debug("queueing the item to transaction queue: " + transactionData);

        synchronized (lock) {
            if (queue == null) {
                AdiscopeLogger.error("queue is not initialized. call initialize() first");
                return false;
            }

            // Caps the queue at 100 items by dropping the oldest. Each dropped head is counted in
            // removedDuringSend so that a running send later removes fewer items and does not take
            // newer ones that moved into its snapshot's place. For example, with a snapshot of 100
            // and four heads dropped during the send, the send later removes 96.
            while (queue.size() >= 100) {
                try {
                    // remove from the file
                    AdiscopeLogger.warn("transaction queue max size reached, removing the item at queue head");
                    queue.remove();
                    removedDuringSend++;
                } catch (Exception ex) {
                    AdiscopeLogger.errorWithThrowable("failed to remove transaction queue item from head", ex);
                    if (!recreateQueue()) {
                        AdiscopeLogger.error("trying to recreate transaction queue failed");
                        queue = null;
                    }
                    return false;
                }
            }

            try {
                queue.add(transactionData);
            } catch (Exception ex) {
                // A failed add rebuilds the queue empty, or sets it to null if that fails, and
                // this event is lost.
                AdiscopeLogger.errorWithThrowable("failed to add queue item: " + transactionData, ex);
                if (!recreateQueue()) {
                    AdiscopeLogger.error("trying to recreate transaction queue failed");
                    queue = null;
                }
                return false;
            }

            AdiscopeLogger.debug("current transaction queue size: " + queue.size());
        }

        // Only an enqueue made while idle moves nextCheckTime to now, so the next 30-second check
        // starts a send. During a send, the 180-second spacing set at its start is kept.
        if (!sending) {
            nextCheckTime = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * create queue
     *
     * @param queueFile queue file
     * @return true or false
     */
    private boolean createQueue(File queueFile) {
        QueueFile file;
        try {
            file = new QueueFile.Builder(queueFile).build();
        } catch (Exception ex) {
            AdiscopeLogger.errorWithThrowable("failed to build queue file", ex);
            return false;
        }
        queue = ObjectQueue.create(file, new ClassConverter<TransactionData>(TransactionData.class));

        return true;
    }

    /**
     * Closes, deletes and rebuilds the file, discarding every pending transaction. The lock is
     * reentrant, so calls from code that already holds it do not block.
     */
    private boolean recreateQueue() {
        synchronized (lock) {
            // close the current queue, delete its file and create a new one
            try {
                queue.close();
            } catch (Exception ex) {
                AdiscopeLogger.errorWithThrowable("can't close transaction queue", ex);
                return false;
            }

            File file = new File(queuePath);

            if (file.exists()) {
                if (!file.delete()) {
                    AdiscopeLogger.error("failed to delete queue file: " + queuePath);
                    return false;
                }
            } else {
                // A missing file is only logged, and a new empty queue is still built at the same
                // path.
                AdiscopeLogger.error("queue file not exists: " + queuePath);
            }

            return createQueue(file);
        }
    }

    /**
     * runs the first check; the check then reschedules itself
     */
    private void startScheduler() {
        // Runs the first check immediately on the calling thread. From then on, the runnable
        // re-posts itself to the main-thread handler.
        checkRunnable.run();
    }


    /**
     * transaction check
     */
    private void checkSchedule() {
        // Reads the field once into a local, so a rebuild that sets queue to null between the two
        // checks cannot cause a NullPointerException here.
        ObjectQueue<TransactionData> currentQueue = queue;
        if (currentQueue == null || currentQueue.isEmpty()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // For example, suppose a send starts at second 30: nextCheckTime becomes second 210, so
        // the later ticks do nothing until the clock passes 210, unless an enqueue made after the
        // send finished pulls nextCheckTime back.
        if (currentTime > nextCheckTime && !sending) {
            sending = true;
            SendTransactionsTask sendTransactionsTask = new SendTransactionsTask();
            sendTransactionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            nextCheckTime = currentTime + 180000L;
        }
    }

    /**
     * SendTransactionsTask class
     * transaction event to server
     */
    private class SendTransactionsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... args) {
            return sendTransactions(args);
        }

        @Override
        protected void onPostExecute(Void nothing) {
            onSendFinished(nothing);
        }

        /**
         * Snapshots the whole queue under the lock and sends each item one at a time outside it.
         * Then, under the lock again, it removes the snapshot's items from the head and appends
         * the failures at the tail, behind anything enqueued meanwhile.
         */
        protected Void sendTransactions(Void... nothing) {
            if (queue == null) {
                AdiscopeLogger.error("queue is not initialized");
                return null;
            }
            if(queue.isEmpty()) {
                return null;
            }
            List<TransactionData> transactions;
            synchronized (lock) {
                try {
                    // asList reads without removing, so items survive if the send stops midway.
                    // removedDuringSend is reset here so it counts only the drops made after this
                    // snapshot.
                    transactions = queue.asList();
                    removedDuringSend = 0;
                    AdiscopeLogger.debug("number of transaction items to send: " + transactions.size());
                } catch (Exception ex) {
                    AdiscopeLogger.errorWithThrowable("can't get transaction entries from the queue", ex);
                    if (!recreateQueue()) {
                        AdiscopeLogger.error("trying to recreate transaction queue failed");
                        queue = null;
                    }
                    return null;
                }
            }

            List<TransactionData> failedTransactions = new ArrayList<>();

            for (TransactionData transaction : transactions) {
                // Only requestVideoReward events are sent. Any other event is logged and, since it
                // is not re-added and the removal below covers the whole snapshot, dropped.
                boolean isVideoReward = "requestVideoReward".equals(transaction.getEvent());

                if (isVideoReward) {
                    // The five reward arguments are read from the stored item with getSafeString.
                    Executor<Void> executor = NetworkClient.getApi().rewardVideo(
                            transaction.getSafeString("unitId")
                            , transaction.getSafeString("network")
                            , transaction.getSafeString("instanceName")
                            , transaction.getSafeString("videoToken")
                            , transaction.getSafeString("userId")
                    );

                    Response<Void> resp;
                    try {
                        resp = executor.execute();
                        if (resp.isSuccessful()) {
                            AdiscopeLogger.debug("response success: code: " + resp.code() + ", body: " + resp.body());
                        } else {
                            AdiscopeLogger.error("response failure: code: " + resp.code());
                            if ("requestVideoReward".equals(transaction.getEvent())) {
                                // retry
                                transaction.increaseRetryCount();
                                // The item is re-queued while its incremented count is below 3. An
                                // item whose count reaches 3 on this failure is logged and
                                // dropped.
                                if (transaction.getRetryCount() < 3) {
                                    failedTransactions.add(transaction);
                                } else {
                                    AdiscopeLogger.error("failed to deliver transaction item completely: retry limit reached");
                                    AdiscopeLogger.error("transaction item: " + transaction);
                                }
                            }
                        }
                    } catch (SocketTimeoutException e) {
                        // Timeouts, unknown hosts, socket errors and any other IOException each
                        // count as a failed attempt, in the same way as a non-success status.
                        e.printStackTrace();
                        transaction.increaseRetryCount();
                        if (transaction.getRetryCount() < 3) {
                            failedTransactions.add(transaction);
                        } else {
                            AdiscopeLogger.error("failed to deliver transaction item completely: retry limit reached");
                            AdiscopeLogger.error("transaction item: " + transaction);
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                        transaction.increaseRetryCount();
                        if (transaction.getRetryCount() < 3) {
                            failedTransactions.add(transaction);
                        } else {
                            AdiscopeLogger.error("failed to deliver transaction item completely: retry limit reached");
                            AdiscopeLogger.error("transaction item: " + transaction);
                        }
                    } catch (SocketException e) {
                        e.printStackTrace();
                        transaction.increaseRetryCount();
                        if (transaction.getRetryCount() < 3) {
                            failedTransactions.add(transaction);
                        } else {
                            AdiscopeLogger.error("failed to deliver transaction item completely: retry limit reached");
                            AdiscopeLogger.error("transaction item: " + transaction);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // retry
                        transaction.increaseRetryCount();
                        if (transaction.getRetryCount() < 3) {
                            failedTransactions.add(transaction);
                        } else {
                            AdiscopeLogger.error("failed to deliver transaction item completely: retry limit reached");
                            AdiscopeLogger.error("transaction item: " + transaction);
                        }
                    } catch(Exception e) {
                        // Any other Exception or Throwable is only printed. The item is not
                        // re-added, so it is removed with the snapshot and never retried.
                        e.printStackTrace();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    AdiscopeLogger.error("event is not valid from transaction data: " + transaction);
                }
            }

            synchronized (lock) {
                try {
                    // Subtracts the drops made by enqueue during the send, so only snapshot items
                    // still at the head are removed. Math.max keeps the count at zero if more
                    // heads were dropped than the snapshot held: a snapshot of 3 with five drops
                    // removes 0.
                    queue.remove(Math.max(0, transactions.size() - removedDuringSend));
                } catch (Exception ex) {
                    AdiscopeLogger.errorWithThrowable("failed to remove entries", ex);
                    return null;
                }

                // Failed items go to the tail, after items enqueued during the send, and keep
                // their incremented retry count. The loop returns at the first add that throws, so
                // later failures in the list are not re-queued.
                for (TransactionData transaction: failedTransactions) {
                    try {
                        queue.add(transaction);
                    } catch (Exception ex) {
                        AdiscopeLogger.errorWithThrowable("failed to add entry", ex);
                        AdiscopeLogger.error("transaction item: " + transaction);
                        return null;
                    }
                }
            }
            return null;
        }


        protected void onSendFinished(Void nothing) {
            // Runs on the main thread after every path through sendTransactions, so a later check
            // can start a send once nextCheckTime passes.
            sending = false;
        }
    }
}
