/*
 * Success-or-failure completion callback, with a shared NONE instance whose methods do nothing,
 * for callers wanting no notification.
 */
package unnamed;

public interface Callback<T> {
   Callback NONE = new NoOpCallback((byte)0);

   void onFailure(Exception error);

   void onSuccess();

   final class NoOpCallback implements Callback<Object> {
      NoOpCallback(byte b) {
         this();
      }

      private NoOpCallback() {
      }

      @Override
      public final void onSuccess() {
      }

      @Override
      public final void onFailure(Exception e) {
      }

   }
}
