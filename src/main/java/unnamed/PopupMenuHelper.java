/*
 * Wraps one support-library PopupMenu anchored to a view; callers set the listener, inflate the
 * identity menu, then show it, and each chosen item goes to the listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.beltefen.capturein.R;

/**
 * The popup menu of an identity: delete it, delete all, edit it.
 */
public final class PopupMenuHelper {

    /**
     * Receives the chosen entry.
     */
    public interface PopupMenuListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final PopupMenu popupMenu;

    public PopupMenuHelper(Context context, View anchor) {
        popupMenu = new PopupMenu(context, anchor);
    }

    public void setListener(final PopupMenuListener listener) {
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The listener's return value tells the menu whether the click was handled.
                return listener.onMenuItemClick(item);
            }
        });
    }

    public void inflate() {
        // Each call adds the resource's items again, so it should run once per helper.
        popupMenu.inflate(R.menu.cin_identity_popup);
    }

    public void show() {
        popupMenu.show();
    }
}
