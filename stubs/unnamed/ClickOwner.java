/*
 * Stand-in for the owner of the copied click and inset listeners: the top inset that it keeps, and the overlay
 * (its container, dialog and attached target) that a ClickHandler closes.
 */
package unnamed;

import android.app.Dialog;
import android.view.ViewGroup;

class ClickOwner {
    int topInset;

    int updateTopInset(int top) {
        topInset = top;
        return topInset;
    }

    static class OwnerHolder {
        Overlay outer;
    }

    static class Overlay {
        ViewGroup container;
        Dialog dialog;
        Target target;
    }

    interface Target {
        void detach(Object owner);
    }
}
