/*
 * Stand-in for the crash-reporting SDK's value loader, used by Provider.
 */
package unnamed;

import android.content.Context;

interface Loader<T> {
    T load(Context context);
}
