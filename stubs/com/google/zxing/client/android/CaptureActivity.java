/*
 * Stand-in for the app's fork of the zxing CaptureActivity (the camera is a device that is not here). Its "camera"
 * sees the picture or the text that the run hands to see(...); while the activity is resumed it decodes that
 * picture with zxing core and tells the app with local broadcasts: "cameraManagerOk" when the camera is ready,
 * "handleDecodeStart" before each decode, then "qrFound" (extra qrText) or "failedDecode". Without the CAMERA
 * permission it sends "unsupportedCamera".
 */
package com.google.zxing.client.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class CaptureActivity extends Activity {

    private static Bitmap picture;
    private static String text;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean previewing;

    private final Runnable decode = new Runnable() {
        @Override
        public void run() {
            if (previewing && (picture != null || text != null)) {
                decodeWhatTheCameraSees();
            }
        }
    };

    /**
     * What the camera sees from now on: a picture, decoded as a QR code.
     */
    public static void see(Bitmap qrPicture) {
        picture = qrPicture;
        text = null;
    }

    /**
     * What the camera sees from now on: a QR code of this text.
     */
    public static void see(String qrText) {
        text = qrText;
        picture = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            send(new Intent("unsupportedCamera"));
            return;
        }
        previewing = true;
        send(new Intent("cameraManagerOk"));
        handler.post(decode);
    }

    @Override
    protected void onPause() {
        previewing = false;
        handler.removeCallbacks(decode);
        super.onPause();
    }

    public void restartPreviewAfterDelay(long delayMs) {
        handler.removeCallbacks(decode);
        handler.postDelayed(decode, delayMs);
    }

    /**
     * The preview is shown in landscape; this camera has no preview to turn.
     */
    public void forceLandscapeDisplay() {
    }

    /**
     * The app shows overlays above the preview; this camera draws no hints of its own.
     */
    public void extendedOverlaysOverriding() {
    }

    /**
     * Stops the preview while the views are changed.
     */
    public void pauseForViewAdjust() {
        previewing = false;
        handler.removeCallbacks(decode);
    }

    /**
     * Starts the preview again after the views were changed.
     */
    public void resumeForViewAdjust() {
        previewing = true;
        restartPreviewAfterDelay(0);
    }

    private void decodeWhatTheCameraSees() {
        send(new Intent("handleDecodeStart"));
        String qrText = text;
        if (qrText == null) {
            int[] pixels = new int[picture.getWidth() * picture.getHeight()];
            picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
            try {
                qrText = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(picture.getWidth(), picture.getHeight(), pixels)))).getText();
            } catch (ReaderException e) {
                qrText = null;
            }
        }
        send(qrText == null ? new Intent("failedDecode") : new Intent("qrFound").putExtra("qrText", qrText));
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
