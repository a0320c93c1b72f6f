/*
 * Resolves a value once, caching it in storage the subclass defines; later calls return the cached
 * value without touching the loader.
 */
package unnamed;

import android.content.Context;

public abstract class CachedProvider<T> implements Provider<T> {
   private final Provider<T> fallback = null;

   public CachedProvider() {
      this((byte)0);
   }

   public CachedProvider(byte b) {
   }

   @Override
   public final synchronized T resolve(Context context, Loader<T> loader) {
      T value = this.getCached();
      if (value == null) {
         if (this.fallback != null) {
            value = this.fallback.resolve(context, loader);
         } else {
            value = loader.load(context);
         }

         // A null from loading is rejected rather than cached, so null is never stored.
         if (value == null) {
            throw new NullPointerException();
         }

         this.setCached(value);
      }

      return value;
   }


   protected abstract void setCached(T value);

   protected abstract T getCached();

}
