/*
 * Stand-in for the crash-reporting SDK's value source: gives a value, loading it when needed.
 */
package unnamed;

import android.content.Context;

interface Provider<T> {
    T resolve(Context context, Loader<T> loader);
}
