/*
 * Forwards child-drawable callbacks to the owning CircularProgressDrawable. Ring-state redraw and
 * scheduling requests therefore reach the outer drawable's own invalidateSelf, scheduleSelf and
 * unscheduleSelf.
 */
package unnamed;

import android.graphics.drawable.Drawable;

final class CallbackBridge implements Drawable.Callback {
    final CircularProgressDrawable circularProgressDrawable;

    CallbackBridge(CircularProgressDrawable circularProgressDrawable) {
        this.circularProgressDrawable = circularProgressDrawable;
    }

    @Override
    public final void invalidateDrawable(Drawable drawable) {
        // The drawable argument is ignored; the ring state always passes null here.
        this.circularProgressDrawable.invalidateSelf();
    }

    @Override
    public final void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
        this.circularProgressDrawable.scheduleSelf(runnable, when);
    }

    @Override
    public final void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        this.circularProgressDrawable.unscheduleSelf(runnable);
    }
}
