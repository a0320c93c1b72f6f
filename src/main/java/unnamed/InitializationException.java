/*
 * Unchecked exception that carries just a message and no cause.
 */
package unnamed;

public final class InitializationException extends RuntimeException {
   public InitializationException(String message) {
      super(message);
   }
}
