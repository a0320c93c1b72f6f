/*
 * Contract for a menu presenter, which is initialised with a context and a ProgressInfo, reports
 * item selection and change through Callback, tracks added and removed items, and saves its state
 * as a Parcelable to restore later.
 */
package unnamed;

import android.content.Context;
import android.os.Parcelable;

public interface MenuView {

    public interface Callback {

        boolean onItemSelected(ProgressInfo value);

        void onItemChanged(ProgressInfo value, boolean visible);
    }

    void initialize(Context context, ProgressInfo key);

    void setCallback(Callback callback);

    void update(ProgressInfo panelInfo, boolean smoothTransition);

    boolean addItem(Value item);

    boolean removeItem(Value item);

    int getItemCount();

    boolean hasItem(MenuEntry entry);

    void setExpanded(boolean expanded);

    boolean isReady();

    Parcelable saveState();

    void restoreState(Parcelable state);
}
