/*
 * Rebuilds CoordinatorLayout.SavedState objects from a Parcel, passing on the supplied class
 * loader, and allocates correctly typed SavedState arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.support.design.widget.CoordinatorLayout;

public final class CoordinatorSavedStateCreator implements ParcelCreatorCallbacks {
    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        return new CoordinatorLayout.SavedState(parcel, classLoader);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CoordinatorLayout.SavedState[size];
    }
}
