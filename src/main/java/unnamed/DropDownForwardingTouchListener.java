/*
 * Turns a press on a source view into a drag into its popup list. On ACTION_DOWN it schedules one
 * runnable to stop parent interception after the tap timeout and a long-press runnable partway to
 * the long-press timeout. A fired long press, or a move beyond the slop-widened bounds, shows the
 * popup, sends the source view a synthetic cancel and sets the forwarding flag. While forwarding,
 * each event is remapped from source-view to list coordinates and handed to the list until the
 * gesture ends or the list rejects the event, at which point the popup is dismissed. Subclasses
 * supply the popup through getPopup.
 */
package unnamed;

import android.os.SystemClock;
import android.support.v7.widget.DropDownListView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public abstract class DropDownForwardingTouchListener implements View.OnTouchListener {
    private final View sourceView;
    private final float touchSlop;
    private final int tapTimeout;
    private final int longPressTimeout;
    /**
     * True while events are being redirected to the popup list. onLongPress and onTouch set it,
     * and onTouch clears it.
     */
    private boolean forwarding;
    /**
     * Pointer id captured on ACTION_DOWN. Move checks and forwarded events use it to follow the
     * same finger.
     */
    private int activePointerId;
    private Runnable disallowInterceptRunnable;
    private Runnable longPressRunnable;
    /**
     * Reused buffer for getLocationOnScreen, so coordinate conversions allocate nothing.
     */
    private final int[] screenLocation;

    public DropDownForwardingTouchListener(final View sourceView) {
        super();
        this.screenLocation = new int[2];
        this.sourceView = sourceView;
        // Scaled touch slop in pixels. isInsideView widens the view bounds by this amount on every
        // side.
        this.touchSlop = ViewConfiguration.get(sourceView.getContext()).getScaledTouchSlop();
        this.tapTimeout = ViewConfiguration.getTapTimeout();
        // Example: a tap timeout of 100 and a long-press timeout of 500 give (100 + 500) / 2 = 300
        // ms.
        this.longPressTimeout = (this.tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }

    /**
     * Runs on up, cancel, slop exit and long press, so neither pending runnable fires after the
     * gesture is decided.
     */
    private void clearCallbacks() {
        if (this.longPressRunnable != null) {
            this.sourceView.removeCallbacks(this.longPressRunnable);
        }
        if (this.disallowInterceptRunnable != null) {
            this.sourceView.removeCallbacks(this.disallowInterceptRunnable);
        }
    }

    /**
     * Adds the view's screen position, turning view-local coordinates into screen coordinates.
     * Always returns true.
     */
    private boolean convertToScreenLocal(final View view, final MotionEvent motionEvent) {
        final int[] screenLocation = this.screenLocation;
        view.getLocationOnScreen(screenLocation);
        motionEvent.offsetLocation(screenLocation[0], screenLocation[1]);
        return true;
    }

    /**
     * Subtracts the view's screen position. Example: (10, 5) in a source view at screen (100, 200)
     * becomes (110, 205), and for a list at (100, 260) that becomes (10, -55).
     */
    private boolean convertToViewLocal(final View view, final MotionEvent motionEvent) {
        final int[] screenLocation = this.screenLocation;
        view.getLocationOnScreen(screenLocation);
        motionEvent.offsetLocation(-screenLocation[0], -screenLocation[1]);
        return true;
    }

    /**
     * Returns false, which ends forwarding, when there is no popup, the popup is hidden, or its
     * list is missing or not shown.
     */
    private boolean forwardTouchToPopup(final MotionEvent motionEvent) {
        final View sourceView = this.sourceView;
        final PopupHolder popup = this.getPopup();
        boolean b = false;
        if (popup == null) {
            return false;
        }
        if (!popup.isShowing()) {
            return false;
        }
        final DropDownListView dropDownListView = (DropDownListView) popup.getListView();
        if (dropDownListView == null || !dropDownListView.isShown()) {
            return false;
        }
        // Translate the event from the source view's coordinates into the list's
        final MotionEvent obtainNoHistory = MotionEvent.obtainNoHistory(motionEvent);
        this.convertToScreenLocal(sourceView, obtainNoHistory);
        this.convertToViewLocal(dropDownListView, obtainNoHistory);
        final boolean handled = dropDownListView.ˊ(obtainNoHistory, this.activePointerId);
        obtainNoHistory.recycle();
        final int actionMasked = MotionActions.getActionMasked(motionEvent);
        // Up (1) and cancel (3) end forwarding even when the list handled them.
        final boolean b2 = actionMasked != 1 && actionMasked != 3;
        if (handled && b2) {
            b = true;
        }
        return b;
    }

    private boolean handleTouchEvent(final MotionEvent motionEvent) {
        final View sourceView = this.sourceView;
        // A disabled source view never starts forwarding.
        if (!sourceView.isEnabled()) {
            return false;
        }
        switch (MotionActions.getActionMasked(motionEvent)) {
            case 0: {
                this.activePointerId = motionEvent.getPointerId(0);
                if (this.disallowInterceptRunnable == null) {
                    this.disallowInterceptRunnable = new DisallowInterceptRunnable();
                }
                // Each runnable is created once and reused, and posting on every down restarts its
                // timer.
                sourceView.postDelayed(this.disallowInterceptRunnable, (long) this.tapTimeout);
                if (this.longPressRunnable == null) {
                    this.longPressRunnable = new LongPressRunnable();
                }
                sourceView.postDelayed(this.longPressRunnable, (long) this.longPressTimeout);
                break;
            }
            default:
                break;
            case 2:
                final int pointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                // A move whose pointer is no longer found (index -1) is ignored. Leaving the
                // widened bounds cancels both timers and starts forwarding at once.
                if (pointerIndex >= 0 && !isInsideView(sourceView, motionEvent.getX(pointerIndex), motionEvent.getY(pointerIndex), this.touchSlop)) {
                    this.clearCallbacks();
                    sourceView.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case 1:
            case 3:
                this.clearCallbacks();
                break;
        }
        return false;
    }

    /**
     * Returns the popup to show and forward into. Null disables both showing and forwarding.
     */
    public abstract PopupHolder getPopup();

    private void onLongPress() {
        this.clearCallbacks();
        final View sourceView = this.sourceView;
        if (!sourceView.isEnabled()) {
            return;
        }
        // A long-clickable source view keeps its own long press, so no popup is opened.
        if (sourceView.isLongClickable()) {
            return;
        }
        if (!this.showPopup()) {
            return;
        }
        sourceView.getParent().requestDisallowInterceptTouchEvent(true);
        final long uptimeMillis = SystemClock.uptimeMillis();
        // The synthetic ACTION_CANCEL ends the touch the source view was tracking before the list
        // takes over.
        final MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
        sourceView.onTouchEvent(obtain);
        obtain.recycle();
        this.forwarding = true;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        // The previous value picks the branch. Returning forwarding2 || forwarding also consumes
        // the event that ends forwarding.
        final boolean forwarding = this.forwarding;
        final boolean forwarding2;
        if (forwarding) {
            // dismissPopup always returns true, so this is true only when the list took the event.
            // Otherwise the popup is dismissed and forwarding stops.
            forwarding2 = this.forwardTouchToPopup(motionEvent) || !this.dismissPopup();
        } else {
            // showPopup always returns true, so forwarding starts exactly when handleTouchEvent
            // reports a slop exit.
            forwarding2 = this.handleTouchEvent(motionEvent) && this.showPopup();
            if (forwarding2) {
                // Cancel the touch the source view is tracking
                final long uptimeMillis = SystemClock.uptimeMillis();
                final MotionEvent obtain = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                this.sourceView.onTouchEvent(obtain);
                obtain.recycle();
            }
        }
        this.forwarding = forwarding2;
        return forwarding2 || forwarding;
    }

    /**
     * Does nothing when the popup is null or hidden. Always returns true, which onTouch relies on.
     */
    protected boolean dismissPopup() {
        final PopupHolder popup = this.getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    /**
     * Does nothing when the popup is null or already showing. Always returns true, so callers
     * cannot tell whether a popup appeared.
     */
    public boolean showPopup() {
        final PopupHolder popup = this.getPopup();
        if (popup != null && !popup.isShowing()) {
            popup.show();
        }
        return true;
    }

    private final class LongPressRunnable implements Runnable {
        @Override
        public void run() {
            DropDownForwardingTouchListener.this.onLongPress();
        }
    }

    private final class DisallowInterceptRunnable implements Runnable {
        @Override
        public void run() {
            sourceView.getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Bounds test in view-local coordinates, widened by n3 on each side. Example: a 100x50 view
     * with slop 8 accepts x in [-8, 108) and y in [-8, 58).
     */
    private static boolean isInsideView(final View view, final float n, final float n2, final float n3) {
        return n >= -n3 && n2 >= -n3 && n < view.getRight() - view.getLeft() + n3 && n2 < view.getBottom() - view.getTop() + n3;
    }
}
