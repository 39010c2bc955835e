/*
 * Runs Task objects on a thread pool and tracks each submitted one in a keyed map, so all of them
 * can be cancelled together. submit registers the task, installing a wrapping status listener,
 * before handing it to the pool. That listener removes the map entry on CANCEL or FINISH, cancels
 * everything once the weakly held context is gone, and then forwards the status to the caller's
 * listener.
 */
package com.mintegral.msdk.base.common.task;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
   WeakReference<Context> contextRef;
   ThreadPoolExecutor executor;
   HashMap<Long, Task> tasks;
   private long nextKey;

   public TaskExecutor(Context context) {
      // Zero core threads with a synchronous hand-off: each task goes to an idle thread or starts
      // a new one, so nothing waits in a queue, and idle threads exit after 15 seconds.
      this.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 15L, TimeUnit.SECONDS, new SynchronousQueue(), new ThreadPoolExecutor.DiscardPolicy());
      this.executor.allowCoreThreadTimeOut(true);
      this.tasks = new HashMap<>();
      this.contextRef = new WeakReference<>(context);
   }

   public TaskExecutor(Context context, int poolSize) {
      // A poolSize of 0 gives one core thread, so tasks run one at a time.
      if(poolSize == 0) {
         this.executor = new ThreadPoolExecutor(1, 5, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new ThreadPoolExecutor.DiscardPolicy());
      } else {
         // The deque is unbounded, so the pool does not grow past poolSize threads; with poolSize
         // 3, three tasks run at once and later ones wait in order.
         this.executor = new ThreadPoolExecutor(poolSize, poolSize * 2 + 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new ThreadPoolExecutor.DiscardPolicy());
      }

      this.executor.allowCoreThreadTimeOut(true);
      this.tasks = new HashMap<>();
      this.contextRef = new WeakReference<>(context);
   }

   private synchronized void registerTask(Task task, final Task.StatusListener statusListener) {
      // Keys start at 1; assigning task.listener replaces any listener the task already had.
      final Long key = Long.valueOf(++this.nextKey);
      this.tasks.put(key, task);
      task.listener = new Task.StatusListener() {
         @Override
         public final void onStatusChanged(Task.Status status) {
            if(status == Task.Status.CANCEL) {
               synchronized(TaskExecutor.this) {
                  TaskExecutor.this.tasks.remove(key);
               }
            } else if(status == Task.Status.FINISH) {
               synchronized(TaskExecutor.this) {
                  TaskExecutor.this.tasks.remove(key);
               }
            } else if(status == Task.Status.RUNNING && TaskExecutor.this.contextRef.get() == null) {
               // The owning context is gone, so nothing should keep running
               TaskExecutor.this.cancelAll();
            }

            if(statusListener != null) {
               statusListener.onStatusChanged(status);
            }

         }
      };
   }

   public final synchronized void cancelAll() {
      try {
         // Iterates a copy because each cancel fires the wrapping listener, which removes its own
         // entry from tasks.
         for (Map.Entry<Long, Task> entry : new HashMap<>(this.tasks).entrySet()) {
            entry.getValue().cancel();
         }

         this.tasks.clear();
      } catch (Exception e) {
      }

   }

   public final void submit(Task task) {
      this.registerTask(task, null);
      // Registering first puts the listener in place before a pool thread can call run.
      this.executor.execute(task);
   }

   public final void submit(Task task, Task.StatusListener statusListener) {
      this.registerTask(task, statusListener);
      this.executor.execute(task);
   }
}
