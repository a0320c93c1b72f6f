/*
 * Settles the drawer at the callback's edge, where gravity 3 is left and 5 is right. It computes a
 * target left position offset from the fully hidden one. If the drawer sits further out than that
 * and the layout's ˎ(view) returns 0, it calls ˏ with the view, the target left and the current
 * top, updates the layout params, invalidates and calls the callback's ˎ. The first time, it also
 * sends ACTION_CANCEL to every child, guarded by the layout's ˊ flag.
 */
package unnamed;

import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

public final class DrawerCloseRunnable implements Runnable {
    final DrawerLayout.IF callback;

    public DrawerCloseRunnable(DrawerLayout.IF callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        // Pixel offset from the hidden position, taken from the callback's ॱ object.
        final int offset = this.callback.ॱ.ॱˋ;
        boolean leftEdge;
        if (this.callback.ˏ == 3) {
            leftEdge = true;
        } else {
            leftEdge = false;
        }
        final int childLeft;
        View view;
        if (leftEdge) {
            view = this.callback.this$0.ˎ(3);
            // Left edge example: a 300 px drawer with offset 20 gives -300 + 20 = -280. With no
            // drawer, childLeft is just the offset.
            childLeft = (view != null ? -view.getWidth() : 0) + offset;
        } else {
            view = this.callback.this$0.ˎ(5);
            // Right edge example: a layout width of 1080 and an offset of 20 give 1060.
            childLeft = this.callback.this$0.getWidth() - offset;
        }
        // Acts only when the drawer is further off-screen than the target (left: getLeft <
        // childLeft; right: getLeft > childLeft) and the layout's ˎ(view) returns 0.
        if (view != null && ((leftEdge && view.getLeft() < childLeft) || (!leftEdge && view.getLeft() > childLeft)) && this.callback.this$0.ˎ(view) == 0) {
            final DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) view.getLayoutParams();
            this.callback.ॱ.ˏ(view, childLeft, view.getTop());
            DrawerLayout.LayoutParams.ˎ(layoutParams, true);
            this.callback.this$0.invalidate();
            this.callback.ˎ();
            final DrawerLayout drawerLayout = this.callback.this$0;
            // The flag limits the cancel broadcast to once until something clears ˊ.
            if (!drawerLayout.ˊ) {
                // Cancel touches in progress on all children
                final long uptimeMillis = SystemClock.uptimeMillis();
                final MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                for (int childCount = drawerLayout.getChildCount(), i = 0; i < childCount; ++i) {
                    drawerLayout.getChildAt(i).dispatchTouchEvent(obtain);
                }
                obtain.recycle();
                drawerLayout.ˊ = true;
            }
        }
    }
}
