/*
 * Encodes the text with ZXing into a bit matrix at the requested size, then paints each set module
 * black and each clear one white into an ARGB bitmap with the matrix's own dimensions.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws a text as a QR code of the given size.
 */
public final class QrCodeGenerator {

    private final String text;
    private final int height;
    private final int width;

    /**
     * Height comes before width here, while encode below takes width first.
     */
    public QrCodeGenerator(String text, int height, int width) {
        this.text = text;
        this.height = height;
        this.width = width;
    }

    public Bitmap toBitmap() throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Row-major index: in a matrix 300 wide, x 5 and y 2 land at 2 * 300 + 5 = 605.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
    }
}
