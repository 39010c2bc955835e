/*
 * Base for runnable units with a status lifecycle: run does the work once, moving from READY
 * through RUNNING to FINISH, cancel moves to CANCEL and calls onCancel, and each change is
 * reported to the one listener field.
 */
package com.mintegral.msdk.base.common.task;

public abstract class Task implements Runnable {
   // Number of tasks created so far; TaskExecutor uses it as the registry key
   public static long instanceCount = 0;
   public Task.StatusListener listener;
   public Task.Status status = Task.Status.READY;

   public Task() {
      ++instanceCount;
   }

   public abstract void execute();

   public abstract void onCancel();

   @Override
   public final void run() {
      try {
         // Only a READY task runs, so a task cancelled before a thread picks it up does nothing;
         // if execute throws, the error is printed and the status stays RUNNING.
         if(this.status == Task.Status.READY) {
            this.setStatus(Task.Status.RUNNING);
            this.execute();
            this.setStatus(Task.Status.FINISH);
         }

      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   private void setStatus(Task.Status newStatus) {
      this.status = newStatus;
      if(this.listener != null) {
         this.listener.onStatusChanged(newStatus);
      }

   }

   public final void cancel() {
      if(this.status != Task.Status.CANCEL) {
         this.setStatus(Task.Status.CANCEL);
         this.onCancel();
      }

   }

   public interface StatusListener {
      void onStatusChanged(Task.Status status);
   }

   public static enum Status {
      READY,
      RUNNING,
      PAUSE,
      CANCEL,
      FINISH
   }
}
