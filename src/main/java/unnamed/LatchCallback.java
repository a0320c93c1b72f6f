/*
 * Counts down once per success and, on reaching zero, marks the owner initialized and completes
 * its future; any failure is forwarded at once.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

final class LatchCallback implements Callback {
   final Fabric owner;
   final int count;
   final CountDownLatch latch;

   LatchCallback(Fabric owner, int count) {
      this.owner = owner;
      this.count = count;
      // A count of zero starts the latch at zero, so the first onSuccess already completes
      // initialization.
      this.latch = new CountDownLatch(this.count);
   }

   @Override
   public final void onSuccess() {
      this.latch.countDown();
      if (this.latch.getCount() == 0L) {
         this.owner.initialized.set(true);
         this.owner.initializationFuture.onSuccess();
      }

   }

   @Override
   public final void onFailure(Exception error) {
      this.owner.initializationFuture.onFailure(error);
   }
}
