package unnamed;

/**
 * An application-wide helper that {@link com.beltefen.capturein.AppController} may hold; it is released before the
 * Windows login starts.
 */
public interface AppHelper {

    void release();
}
