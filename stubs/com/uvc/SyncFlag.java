// Stand-in for the host framework's sync flag: a resettable latch that threads signal and wait on.
package com.uvc;

public class SyncFlag {
   private boolean signaled;

   public synchronized void signal() {
      this.signaled = true;
      this.notifyAll();
   }

   public synchronized void setSignaled(boolean signaled) {
      this.signaled = signaled;
      if (signaled) {
         this.notifyAll();
      }
   }

   /** Waits up to ms milliseconds for the signal; true when it came. */
   public synchronized boolean waitFor(long ms) {
      long end = System.currentTimeMillis() + ms;
      while (!this.signaled) {
         long left = end - System.currentTimeMillis();
         if (left <= 0) {
            return false;
         }
         try {
            this.wait(left);
         } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return this.signaled;
         }
      }
      return true;
   }
}
