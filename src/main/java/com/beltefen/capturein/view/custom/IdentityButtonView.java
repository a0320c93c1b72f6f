/*
 * Draws a button as a gray-bordered rounded tile, with a centered label, a colored bottom band
 * that carries a status line, and an optional title near the top. Callers pick a mode with
 * setLogin or setEnroll, set the label, the tile paint and one of the three status setters, and
 * onDraw reads those fields. label and status start null and onDraw calls length() on both, so a
 * label and a status must be set before the first draw. onMeasure and onDraw each create the
 * helper object on first use. They then ask it for a boolean that picks either a wide layout, with
 * height at width/1.8 and gradients fading to white, or a square layout whose fill fades to black.
 */
package com.beltefen.capturein.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.beltefen.capturein.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ReflectiveLoader;

public class IdentityButtonView extends View {
    private static final Logger log = LoggerFactory.getLogger(IdentityButtonView.class);

    private Paint backgroundPaint;
    private Paint tilePaint;
    private Paint fillPaint;
    private Paint labelPaint;
    private Paint statusPaint;
    private String label;
    private String title = "";
    private String status;
    private String tileUuid;
    private Paint titlePaint;
    /**
     * setLogin and setEnroll each set one of these two flags and clear the other, so at most one
     * is true after either call; both start false.
     */
    private boolean enrolling;
    private boolean loggingIn;
    private boolean titleEnabled;
    private boolean titleShown;
    /**
     * Size in density-independent units, converted to pixels by multiplying by density and
     * rounding.
     */
    private float textSize;
    private Context context;
    float density;

    /**
     * Created on the first onMeasure or onDraw and reused by every later call.
     */
    private Object cachedHelper;

    /**
     * All three constructors run the same setup; labelPaint stays unconfigured until a status
     * setter runs, and the title flags start false.
     */
    public IdentityButtonView(final Context context) {
        super(context);

        this.context = context;

        backgroundPaint = new Paint();
        backgroundPaint.setARGB(255, 204, 204, 204);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(1);

        tilePaint = new Paint();
        tilePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setARGB(255, 0, 191, 165);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(0);

        labelPaint = new Paint();

        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);

        statusPaint = new Paint();

        // By default this is never enabled nor shown
        titleEnabled = false;
        titleShown = false;

        enrolling = false;
        loggingIn = false;

        textSize = 24f;

        // Pixels per density-independent unit, read once here and used for every size conversion.
        this.density = getResources().getDisplayMetrics().density;
    }

    public IdentityButtonView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        backgroundPaint = new Paint();
        backgroundPaint.setARGB(255, 204, 204, 204);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(1);

        tilePaint = new Paint();
        tilePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setARGB(255, 0, 191, 165);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(0);

        labelPaint = new Paint();

        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);

        statusPaint = new Paint();

        // By default this is never enabled nor shown
        titleEnabled = false;
        titleShown = false;

        enrolling = false;
        loggingIn = false;

        textSize = 24f;

        this.density = getResources().getDisplayMetrics().density;
    }

    public IdentityButtonView(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        backgroundPaint = new Paint();
        backgroundPaint.setARGB(255, 204, 204, 204);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(1);

        tilePaint = new Paint();
        tilePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setARGB(255, 0, 191, 165);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(0);

        labelPaint = new Paint();

        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);

        statusPaint = new Paint();

        // By default this is never enabled nor shown
        titleEnabled = false;
        titleShown = false;

        enrolling = false;
        loggingIn = false;

        textSize = 24f;

        this.density = getResources().getDisplayMetrics().density;
    }

    /**
     * Only setButtonLabel reads the mode, and it picks the text at call time, so the mode must be
     * set before the label to take effect.
     */
    public void setLogin() {
        this.enrolling = false;
        this.loggingIn = true;
    }

    public void setEnroll() {
        this.enrolling = true;
        this.loggingIn = false;
    }

    /**
     * Black label at textSize in pixels, rounded to nearest: 24 at density 2 gives (int)(48 + 0.5)
     * = 48.
     */
    private void resetTextPaint() {
        int scaledTextSize = (int) (textSize*density + 0.5f);
        labelPaint.setTextSize(scaledTextSize);

        labelPaint.setColor(Color.BLACK);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);
    }

    public void setTileUuidString(String tileUuid) {
        this.tileUuid = tileUuid;
    }

    /**
     * Keeps the caller's Paint object itself, so these style changes, and the shader onDraw adds
     * in the wide layout, also reach the caller's instance.
     */
    public void setTileColor(Paint tileColor) {
        log.debug("started");

        this.tilePaint = tileColor;
        this.tilePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.tilePaint.setAntiAlias(true);
        this.tilePaint.setStrokeWidth(0);
    }

    /**
     * The gradient starts at the current fill color at x = width/2 and reaches white or black at
     * 1.2 × width, mirrored on the left side. With width 300 it runs from 150 to 360, so at the
     * right edge (x = 300) it is only about 150/210 ≈ 71% of the way to the end color.
     */
    private void setGradientShader(float width, float height, boolean white) {
        int start = fillPaint.getColor();
        int end = white? Color.WHITE : Color.BLACK;

        Shader linearShader = new LinearGradient(width / 2,height/2, (int)(width*1.2),height/2, new int[]{ start, end }, null, Shader.TileMode.MIRROR);
        fillPaint.setShader(linearShader);
        fillPaint.setDither(true);

    }

    /**
     * Only when the title is both enabled and shown does the mode text replace the argument, and
     * login is checked first.
     */
    public void setButtonLabel(String label) {
        if (titleEnabled && titleShown) {
            if (loggingIn) {
                this.label = getResources().getString(R.string.button_label_verifying);
            } else if (enrolling) {
                this.label = getResources().getString(R.string.button_label_enrolling);
            } else {
                this.label = label;
            }
        } else {
            this.label = label;
        }
    }

    /**
     * A fresh Paint drops any shader set by onDraw; the green band pairs with a white label, while
     * the two red states use the black label from resetTextPaint.
     */
    public void setButtonValid() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setARGB(255, 0, 191, 165);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(0);

        int scaledTextSize = (int) (textSize*density + 0.5f);
        labelPaint.setTextSize(scaledTextSize);

        labelPaint.setColor(Color.WHITE);
        labelPaint.setAntiAlias(true);
        labelPaint.setStyle(Paint.Style.FILL);

        this.status = getResources().getString(R.string.valid);
    }

    /**
     * Not-valid and pending share the same red band and differ only in the status text.
     */
    public void setButtonNotValid() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setARGB(255, 245, 0, 87);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(0);

        resetTextPaint();

        this.status = getResources().getString(R.string.notValid);
    }

    public void setButtonPending() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setARGB(255, 245, 0, 87);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(0);

        resetTextPaint();

        this.status = getResources().getString(R.string.pending);
    }

    /**
     * Grows the size 1 px at a time until the text is at least maxWidth wide, then returns two
     * steps less. That is one below the last size that measured narrower. Empty text, which never
     * gets wider, stops at maxWidth.
     */
    private static int fitTextSize(String text, float maxWidth) {
        int size = 0;

        Paint p = new Paint();

        do {
            p.setTextSize(++size);
        } while (p.measureText(text) < maxWidth && size < maxWidth);

        return size - 2;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Any throwable, including checked ones from the reflective calls, leaves the method
        // unchanged through rethrow.
        try {
            log.debug("started");

            if (cachedHelper == null) {
                final Context c = context.getApplicationContext();
                try {
                    cachedHelper = ReflectiveLoader.forName(decryptString((byte) 0, 0, 0))
                            .getMethod("\u02ca", Context.class).invoke(null, c);
                } catch (Throwable e) {
                    // Unwraps the exception thrown by the invoked method, so callers see that
                    // exception rather than the reflection wrapper.
                    throw e.getCause();
                }
            }

            int width = this.getWidth();
            int height = this.getHeight();

            // scale text with density and size of button, up to a limit
            int maxLabelSize = (int) (textSize*density + 0.5f);
            // Each text is fitted to the width minus a 4 dp margin, then capped: with width 300
            // and density 2 the label fits into 292 px and is capped at 48 px.
            int labelSize = fitTextSize(label, width - (int)(4*density + 0.5f));
            if (labelSize > maxLabelSize) {
                labelSize = maxLabelSize;
            }
            labelPaint.setTextSize(labelSize);

            int maxTitleSize = (int) (15*density + 0.5f);
            int titleSize = fitTextSize(title, width - (int)(4*density + 0.5f));
            if (titleSize > maxTitleSize) {
                titleSize = maxTitleSize;
            }
            titlePaint.setTextSize(titleSize);

            int maxStatusSize = (int) (12*density + 0.5f);
            int statusSize = fitTextSize(status, width - (int)(4*density + 0.5f));
            if (statusSize > maxStatusSize) {
                statusSize = maxStatusSize;
            }
            statusPaint.setTextSize(statusSize);

            Rect titleBounds = new Rect();
            titlePaint.getTextBounds(title, 0, title.length(), titleBounds);

            Rect labelBounds = new Rect();
            labelPaint.getTextBounds(label, 0, label.length(), labelBounds);

            Rect statusBounds = new Rect();
            statusPaint.getTextBounds(status, 0, status.length(), statusBounds);

            // The tile's upper three quarters hold the label, and the lower quarter is the band
            // that holds the status.
            int tileHeight = (int) Math.floor(height * 0.75);
            int statusHeight = (int) Math.floor(height * 0.25);

            // drawText treats y as the baseline, so the label sits just above the vertical middle:
            // height 200 and bounds height 40 give 80.
            int labelY = (height - labelBounds.height()) / 2;
            int labelX = (width - labelBounds.width()) / 2;

            // Puts the title midway between the label baseline and the bottom, raised by its own
            // height, then clamps it at the top: height 200, labelY 80 and title height 15 give 60
            // − 15 = 45.
            int titleY = ((height - labelY) / 2 - titleBounds.height());
            if (titleY < 0) {
                titleY = 0;
            }
            int titleX = (width - titleBounds.width()) / 2;

            // Centers the status in the band, then shifts it down by half its size plus 1 dp. With
            // height 200, density 2, size 24 and bounds height 18 this gives 16 + 150 + 12 + 2 =
            // 180.
            int statusY = (statusHeight - statusBounds.height()) / 2 + tileHeight + statusSize  / 2 + (int)(1*density + 0.5f);
            int statusX = (width - statusBounds.width()) / 2;

            // The 1 px and 3 px insets leave a 2 px gray rim of the background around the tile.
            RectF backgroundRect = new RectF(1, 1, width-1, height-1);
            RectF tileRect = new RectF(3, 3, width-3, height-3);
            RectF fillRect = new RectF(3, tileHeight, width-3, height-3);

            boolean wideLayout;
            try {
                wideLayout = (Boolean) ReflectiveLoader.forName(decryptString((byte) 0, 0, 0))
                        .getMethod("\u0971\u02bd").invoke(cachedHelper);
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Wide layout: the tile keeps its own color up to 0.1% of the gradient and then fades
            // toward white at 1.3 × width, and the band fades to white; the square layout fades
            // the band to black.
            if (wideLayout) {
                int tileColor = tilePaint.getColor();

                Shader linearShader = new LinearGradient(width/2, height/2, (int)(width*1.3),height/2, new int[]{ tileColor, tileColor, Color.WHITE }, new float[]{0f, 0.001f, 1f}, Shader.TileMode.MIRROR);
                tilePaint.setShader(linearShader);
                tilePaint.setDither(true);

                setGradientShader(fillRect.width(), fillRect.height(), true);
            } else {
                setGradientShader(fillRect.width(), fillRect.height(), false);
            }

            // Draw the background
            canvas.drawRoundRect(backgroundRect, 3, 3, backgroundPaint);

            // Draw the tile
            canvas.drawRoundRect(tileRect, 3, 3, tilePaint);

            // Draw the fill
            canvas.drawRect(fillRect, fillPaint);

            // Draw the label
            canvas.drawText(label, labelX, labelY, labelPaint);

            // Draw the status text
            canvas.drawText(status, statusX, statusY, statusPaint);

            // The title is measured and placed every frame but drawn only while both flags are
            // set.
            if (titleEnabled && titleShown) {
                canvas.drawText(title, titleX, titleY, titlePaint);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            log.debug("started");

            // Only the size of the width spec is used; its mode and the height spec are ignored.
            int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

            if (cachedHelper == null) {
                final Context c = context.getApplicationContext();
                try {
                    cachedHelper = ReflectiveLoader.forName(decryptString((byte) 0, 0, 0))
                            .getMethod("\u02ca", Context.class).invoke(null, c);
                } catch (Throwable e) {
                    throw e.getCause();
                }
            }

            boolean wideLayout;
            try {
                wideLayout = (Boolean) ReflectiveLoader.forName(decryptString((byte) 0, 0, 0))
                        .getMethod("\u0971\u02bd").invoke(cachedHelper);
            } catch (Throwable e) {
                throw e.getCause();
            }

            // Height is the width divided by 1.8, rounded down: a parent width of 360 gives 200.
            if (wideLayout) {
                int widthScaled = (int) Math.floor(parentWidth / 1.8);

                setMeasuredDimension(parentWidth, widthScaled);

                log.trace("parentWidth: {}, widthScaled: {}", parentWidth, widthScaled);
                return;
            }

            log.trace("else widthMeasureSpec: {}", widthMeasureSpec);
            // The square layout uses the width for both dimensions.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static final byte[] keyBytes = {
            21, 60, -21, 54,
    };

    private static int keySeed = 0x95;

    /**
     * Builds the class name passed to ReflectiveLoader.forName one char at a time: each char after
     * the first is the previous one minus the next entry of keyBytes, and the length is
     * valueLength × 4 + 1.
     */
    private static String decryptString(byte seed, int keyOffset, int valueLength) {
        int current = 5568 - seed * 2;
        int index = 0;
        byte[] key = keyBytes;
        int keyIndex = keyOffset * 3 + 4;
        int length = valueLength * 4 + 1;
        char[] value = new char[length];
        if (key == null) {
            current = keyIndex + -length;
            keyIndex++;
        }
        while (true) {
            value[index++] = (char) current;
            if (index == length) {
                return new String(value);
            }
            current += -key[keyIndex];
            keyIndex++;
        }
    }

    // Throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable, checked or not, is thrown as is; the
        // RuntimeException return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
