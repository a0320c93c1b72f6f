/*
 * Waits frame by frame until the QR image has a size, then stores its smaller side as both QR
 * width and height and draws the code once.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.beltefen.capturein.CinMrRecordActivity;

/**
 * Once the QR image has its size, the QR code is drawn to fit it.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private final CinMrRecordActivity activity;

    public PreDrawListener(CinMrRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        ImageView image = CinMrRecordActivity.getQrImageView(activity);
        if (image.getWidth() == 0 || image.getHeight() == 0) {
            // Before layout the size is zero; returning true lets the frame draw and keeps this
            // listener for the next frame.
            return true;
        }
        // Removed first so the code is drawn only once.
        image.getViewTreeObserver().removeOnPreDrawListener(this);
        // A 600 by 400 image gives a 400 by 400 code.
        int size = Math.min(image.getWidth(), image.getHeight());
        CinMrRecordActivity.setQrWidth(activity, size);
        CinMrRecordActivity.setQrHeight(activity, size);
        CinMrRecordActivity.showQrCode(activity);
        return true;
    }
}
