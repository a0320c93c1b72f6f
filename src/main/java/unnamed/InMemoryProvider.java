/*
 * Keeps the cached value in a plain field, so it lives only as long as this provider.
 */
package unnamed;

public final class InMemoryProvider<T> extends CachedProvider<T> {
   /**
    * Null until the first successful resolve stores a value.
    */
   private T value;

   public InMemoryProvider() {
      this((byte)0);
   }

   private InMemoryProvider(byte b) {
      super((byte)0);
   }

   @Override
   protected final T getCached() {
      return this.value;
   }

   @Override
   protected final void setCached(T value) {
      this.value = value;
   }

}
