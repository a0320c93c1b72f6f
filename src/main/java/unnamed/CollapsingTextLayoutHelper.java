/*
 * Draws one line of text that moves, resizes and recolours between an expanded and a collapsed
 * state inside a host view, driven by an expansion fraction from 0 to 1. Setters store per-state
 * colour, size, gravity, typeface, shadow and bounds. Once the view has a size they call
 * calculateBaseOffsets, which measures the text at each state size to fix both anchor points, and
 * then calculateInterpolations, which works out position, size, colour and shadow for the current
 * fraction and requests a redraw. calculateTextParams owns the ellipsized display text and the
 * scale factor. draw renders at the current point, either directly with the paint or from a cached
 * bitmap.
 */
package unnamed;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.support.design.R;
import android.support.v4.text.TextDirectionHeuristicsCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * The host view is read for its size, context and layout direction and is invalidated on every
 * change; text appears only when the owner passes a canvas to draw.
 */
public final class CollapsingTextLayoutHelper {
    // Below API 18 scaled text is drawn from a pre-rendered bitmap
    private static final boolean sdkBelow18 = Build.VERSION.SDK_INT < 18;
    private static final Paint nullPaint = null;
    private final View view;
    public int collapsedColor;
    private int expandedColor;
    public float collapsedTextSize;
    public float expandedTextSize;
    private Interpolator interpolator;
    public CharSequence text;
    /**
     * Ellipsized form of text that is actually measured and drawn; null means it must be rebuilt,
     * and setText clears it.
     */
    private CharSequence displayText;
    /**
     * Direction of displayText, used to turn start/end gravity into left/right in
     * calculateBaseOffsets.
     */
    private boolean isRtl;
    private int expandedShadowColor;
    private float expandedShadowDx;
    private float expandedShadowDy;
    private float expandedShadowRadius;
    private int collapsedShadowColor;
    private float collapsedShadowDx;
    private float collapsedShadowDy;
    public Typeface collapsedTypeface;
    public Typeface expandedTypeface;
    private float collapsedShadowRadius;
    private int expandedGravity;
    private int collapsedGravity;
    /**
     * Shared by measuring and drawing; calculateTextParams rewrites its size, typeface and
     * linear-text flag, so any measurement reflects the size applied last.
     */
    private final TextPaint textPaint;
    private Paint bitmapPaint;
    private final Rect expandedBounds;
    private final Rect collapsedBounds;
    private final RectF currentBounds;
    /**
     * expandedX/Y and collapsedX/Y are the baseline start points found by calculateBaseOffsets;
     * currentX/Y are derived from them and the current fraction.
     */
    private float expandedY;
    /**
     * Once set, always one of the two state sizes; sizes between them are expressed through scale
     * rather than a new paint size.
     */
    private float currentTextSize;
    private float expandedX;
    private float collapsedY;
    private float collapsedX;
    private float currentY;
    private float currentX;
    /**
     * True only below API 18 while text is scaled; draw then uses textBitmap when one exists.
     */
    private boolean useTexture;
    /**
     * Canvas scale used by draw: 1 at either state size, otherwise textSize / expandedTextSize.
     */
    private float scale;
    /**
     * Paint metrics captured when the bitmap is built; draw uses ascent to move from the baseline
     * to the bitmap's top.
     */
    private float ascent;
    private float descent;
    /**
     * Cached rendering of displayText; it is recycled and cleared when base offsets are recomputed
     * or the text changes.
     */
    private Bitmap textBitmap;
    private Typeface currentTypeface;
    /**
     * Set by the bounds setters so that the next calculateTextParams with a positive width
     * re-ellipsizes the text.
     */
    private boolean boundsChanged;
    /**
     * draw paints nothing unless both bound rects have positive width and height.
     */
    private boolean boundsValid;
    /**
     * 0 gives the expanded colours and 1 the collapsed ones, as blendColors shows.
     */
    public float expansionFraction;
    public Interpolator positionInterpolator;

    /**
     * Gravity 16 is Gravity.CENTER_VERTICAL and the default size is 15 px in both states; paint
     * flags 129 are ANTI_ALIAS_FLAG | SUBPIXEL_TEXT_FLAG.
     */
    public CollapsingTextLayoutHelper(ViewGroup viewGroup) {
        this.expandedGravity = 16;
        this.collapsedGravity = 16;
        this.expandedTextSize = 15.0f;
        this.collapsedTextSize = 15.0f;
        this.view = viewGroup;
        this.textPaint = new TextPaint(129);
        this.collapsedBounds = new Rect();
        this.expandedBounds = new Rect();
        this.currentBounds = new RectF();
    }

    public final void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        // Recalculation runs only once the view has a non-zero size; before layout the value is
        // just stored and takes effect when recalculate later runs. The other setters follow the
        // same rule.
        if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
            calculateBaseOffsets();
            calculateInterpolations(this.expansionFraction);
        }
    }

    public final void setCollapsedTextColor(int i) {
        // An unchanged colour returns early, so repeated calls do no work.
        if (this.collapsedColor != i) {
            this.collapsedColor = i;
            if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
                calculateBaseOffsets();
                calculateInterpolations(this.expansionFraction);
            }
        }
    }

    public final void setExpandedTextColor(int i) {
        if (this.expandedColor != i) {
            this.expandedColor = i;
            if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
                calculateBaseOffsets();
                calculateInterpolations(this.expansionFraction);
            }
        }
    }

    public final void setExpandedBounds(int left, int top, int right, int bottom) {
        // Anchors are not recomputed here; boundsChanged forces re-ellipsizing, and recalculate
        // must run before the text moves to the new bounds.
        if (!CollapsingTextLayoutHelper.rectEquals(this.expandedBounds, left, top, right, bottom)) {
            this.expandedBounds.set(left, top, right, bottom);
            this.boundsChanged = true;
            updateBoundsValid();
        }
    }

    public final void setCollapsedBounds(int left, int top, int right, int bottom) {
        if (!CollapsingTextLayoutHelper.rectEquals(this.collapsedBounds, left, top, right, bottom)) {
            this.collapsedBounds.set(left, top, right, bottom);
            this.boundsChanged = true;
            updateBoundsValid();
        }
    }

    private void updateBoundsValid() {
        // Example: a collapsed rect 0 px high makes this false even if the expanded rect is fine,
        // and draw then skips the text.
        this.boundsValid = this.collapsedBounds.width() > 0 && this.collapsedBounds.height() > 0
                && this.expandedBounds.width() > 0 && this.expandedBounds.height() > 0;
    }

    public final void setExpandedTextGravity(int i) {
        if (this.expandedGravity != i) {
            this.expandedGravity = i;
            if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
                calculateBaseOffsets();
                calculateInterpolations(this.expansionFraction);
            }
        }
    }

    public final void setCollapsedTextGravity(int i) {
        if (this.collapsedGravity != i) {
            this.collapsedGravity = i;
            if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
                calculateBaseOffsets();
                calculateInterpolations(this.expansionFraction);
            }
        }
    }

    public final void setCollapsedTextAppearance(int i) {
        TypedArray obtainStyledAttributes = this.view.getContext().obtainStyledAttributes(i, R.styleable.TextAppearance);
        if (obtainStyledAttributes.hasValue(R.styleable.TextAppearance_android_textColor)) {
            this.collapsedColor = obtainStyledAttributes.getColor(R.styleable.TextAppearance_android_textColor, this.collapsedColor);
        }
        if (obtainStyledAttributes.hasValue(R.styleable.TextAppearance_android_textSize)) {
            // getDimensionPixelSize yields whole pixels; the current size is cast to int only for
            // the fallback.
            this.collapsedTextSize = (float) obtainStyledAttributes.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, (int) this.collapsedTextSize);
        }
        // Shadow attributes missing from the appearance reset to 0 instead of keeping earlier
        // values, unlike colour and size.
        this.collapsedShadowColor = obtainStyledAttributes.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        this.collapsedShadowDx = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0f);
        this.collapsedShadowDy = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0f);
        this.collapsedShadowRadius = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0f);
        // Recycled before loadTypefaceFromAppearance obtains a second array for the same style.
        obtainStyledAttributes.recycle();
        // fontFamily is read only from API 16; on older versions collapsedTypeface keeps its
        // previous value.
        if (Build.VERSION.SDK_INT >= 16) {
            this.collapsedTypeface = loadTypefaceFromAppearance(i);
        }
        if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
            calculateBaseOffsets();
            calculateInterpolations(this.expansionFraction);
        }
    }

    /**
     * Follows the same rules as setCollapsedTextAppearance, applied to the expanded state.
     */
    public final void setExpandedTextAppearance(int i) {
        TypedArray obtainStyledAttributes = this.view.getContext().obtainStyledAttributes(i, R.styleable.TextAppearance);
        if (obtainStyledAttributes.hasValue(R.styleable.TextAppearance_android_textColor)) {
            this.expandedColor = obtainStyledAttributes.getColor(R.styleable.TextAppearance_android_textColor, this.expandedColor);
        }
        if (obtainStyledAttributes.hasValue(R.styleable.TextAppearance_android_textSize)) {
            this.expandedTextSize = (float) obtainStyledAttributes.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, (int) this.expandedTextSize);
        }
        this.expandedShadowColor = obtainStyledAttributes.getInt(R.styleable.TextAppearance_android_shadowColor, 0);
        this.expandedShadowDx = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0f);
        this.expandedShadowDy = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0f);
        this.expandedShadowRadius = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0f);
        obtainStyledAttributes.recycle();
        if (Build.VERSION.SDK_INT >= 16) {
            this.expandedTypeface = loadTypefaceFromAppearance(i);
        }
        if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
            calculateBaseOffsets();
            calculateInterpolations(this.expansionFraction);
        }
    }

    private Typeface loadTypefaceFromAppearance(int i) {
        TypedArray obtainStyledAttributes = this.view.getContext().obtainStyledAttributes(i, new int[]{android.R.attr.fontFamily});
        try {
            String string = obtainStyledAttributes.getString(0);
            // A missing fontFamily yields null, and the paint then falls back to the default
            // typeface.
            if (string == null) {
                return null;
            }
            // Style 0 is Typeface.NORMAL; the finally block recycles the array on both return
            // paths.
            return Typeface.create(string, 0);
        } finally {
            obtainStyledAttributes.recycle();
        }
    }

    public final void setTypeface(Typeface typeface) {
        // Both states share one typeface, so calculateTextParams sees no typeface change between
        // them.
        this.expandedTypeface = typeface;
        this.collapsedTypeface = typeface;
        if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
            calculateBaseOffsets();
            calculateInterpolations(this.expansionFraction);
        }
    }

    public final void setExpansion(float fraction) {
        // Out-of-range input is clamped; 1.3 becomes 1.0 and -0.2 becomes 0.0.
        if (fraction < 0.0f) {
            fraction = 0.0f;
        } else if (fraction > 1.0f) {
            fraction = 1.0f;
        }
        // An equal fraction skips all work; unlike the setters, this path has no view-size check.
        if (fraction != this.expansionFraction) {
            this.expansionFraction = fraction;
            calculateInterpolations(this.expansionFraction);
        }
    }

    private void calculateInterpolations(float fraction) {
        // Bounds are computed first and read expandedY and collapsedY, so calculateBaseOffsets
        // must have run for them to hold meaningful values.
        calculateCurrentBounds(fraction);
        Interpolator interpolator = this.positionInterpolator;
        // positionInterpolator shapes only position and bounds, and interpolator shapes only the
        // size. Colour and shadow use the raw fraction.
        this.currentX = Interpolators.lerpFloat(this.expandedX, this.collapsedX, interpolator != null ? interpolator.getInterpolation(fraction) : fraction);
        Interpolator interpolator1 = this.positionInterpolator;
        this.currentY = Interpolators.lerpFloat(this.expandedY, this.collapsedY, interpolator1 != null ? interpolator1.getInterpolation(fraction) : fraction);
        Interpolator interpolator2 = this.interpolator;
        // The in-between size is not put on the paint directly: calculateOffsets turns it into a
        // scale against the expanded size and may build the bitmap.
        calculateOffsets(Interpolators.lerpFloat(this.expandedTextSize, this.collapsedTextSize, interpolator2 != null ? interpolator2.getInterpolation(fraction) : fraction));
        // Equal colours skip blending, so a solid colour is never altered by the channel
        // truncation in blendColors.
        if (this.collapsedColor != this.expandedColor) {
            this.textPaint.setColor(CollapsingTextLayoutHelper.blendColors(this.expandedColor, this.collapsedColor, fraction));
        } else {
            this.textPaint.setColor(this.collapsedColor);
        }
        // Shadow radius, offsets and colour always follow the raw fraction, even when they are
        // equal in both states.
        this.textPaint.setShadowLayer(Interpolators.lerpFloat(this.expandedShadowRadius, this.collapsedShadowRadius, fraction), Interpolators.lerpFloat(this.expandedShadowDx, this.collapsedShadowDx, fraction), Interpolators.lerpFloat(this.expandedShadowDy, this.collapsedShadowDy, fraction), CollapsingTextLayoutHelper.blendColors(this.expandedShadowColor, this.collapsedShadowColor, fraction));
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    private void calculateBaseOffsets() {
        float savedTextSize = this.currentTextSize;
        // Applies the collapsed size to textPaint so that the width, ascent and descent below are
        // measured at that size.
        calculateTextParams(this.collapsedTextSize);
        float measureText = this.displayText != null ? this.textPaint.measureText(this.displayText, 0, this.displayText.length()) : 0.0f;
        int gravity = GravityCompat.getAbsoluteGravity(this.collapsedGravity, this.isRtl ? 1 : 0);
        // 112 masks the vertical gravity bits: 48 is top, 80 is bottom, and anything else centres.
        switch (gravity & 112) {
            case 48:
                // ascent is negative, so the glyph tops sit on the bounds top; a top of 10 and an
                // ascent of -12 give a baseline of 22.
                this.collapsedY = ((float) this.collapsedBounds.top) - this.textPaint.ascent();
                break;
            case 80:
                this.collapsedY = (float) this.collapsedBounds.bottom;
                break;
            default: {
                // Centres the glyph box: ascent -12 and descent 4 give (16 / 2) - 4 = 4, so a
                // centreY of 50 gives a baseline of 54.
                float textOffset = ((this.textPaint.descent() - this.textPaint.ascent()) / 2.0f) - this.textPaint.descent();
                this.collapsedY = this.collapsedBounds.centerY() + textOffset;
                break;
            }
        }
        // 8388615 masks the horizontal bits once getAbsoluteGravity has turned start/end into
        // left/right. 1 centres, 5 aligns right, anything else aligns left; for example, a centerX
        // of 100 and a width of 60 give an x of 70.
        switch (8388615 & gravity) {
            case 1:
                this.collapsedX = this.collapsedBounds.centerX() - (measureText / 2.0f);
                break;
            case 5:
                this.collapsedX = ((float) this.collapsedBounds.right) - measureText;
                break;
            default:
                this.collapsedX = (float) this.collapsedBounds.left;
                break;
        }
        // Repeats the measuring for the expanded size, rules and bounds.
        calculateTextParams(this.expandedTextSize);
        measureText = this.displayText != null ? this.textPaint.measureText(this.displayText, 0, this.displayText.length()) : 0.0f;
        gravity = GravityCompat.getAbsoluteGravity(this.expandedGravity, this.isRtl ? 1 : 0);
        switch (gravity & 112) {
            case 48:
                this.expandedY = ((float) this.expandedBounds.top) - this.textPaint.ascent();
                break;
            case 80:
                this.expandedY = (float) this.expandedBounds.bottom;
                break;
            default: {
                float textOffset = ((this.textPaint.descent() - this.textPaint.ascent()) / 2.0f) - this.textPaint.descent();
                this.expandedY = this.expandedBounds.centerY() + textOffset;
                break;
            }
        }
        switch (8388615 & gravity) {
            case 1:
                this.expandedX = this.expandedBounds.centerX() - (measureText / 2.0f);
                break;
            case 5:
                this.expandedX = ((float) this.expandedBounds.right) - measureText;
                break;
            default:
                this.expandedX = (float) this.expandedBounds.left;
                break;
        }
        // A cached bitmap holds the old measurements, so it is dropped and rebuilt on demand.
        if (this.textBitmap != null) {
            this.textBitmap.recycle();
            this.textBitmap = null;
        }
        // Both state sizes were just applied to the paint, so the size it held before measuring is
        // restored.
        calculateOffsets(savedTextSize);
    }

    /**
     * left, right and bottom come from the two bound rects, but top comes from the two baselines.
     */
    private void calculateCurrentBounds(float fraction) {
        RectF rectF = this.currentBounds;
        float f2 = (float) this.expandedBounds.left;
        float f3 = (float) this.collapsedBounds.left;
        Interpolator interpolator = this.positionInterpolator;
        rectF.left = Interpolators.lerpFloat(f2, f3, interpolator != null ? interpolator.getInterpolation(fraction) : fraction);
        RectF rectF1 = this.currentBounds;
        float f4 = this.expandedY;
        float f5 = this.collapsedY;
        Interpolator interpolator1 = this.positionInterpolator;
        rectF1.top = Interpolators.lerpFloat(f4, f5, interpolator1 != null ? interpolator1.getInterpolation(fraction) : fraction);
        RectF rectF2 = this.currentBounds;
        float f6 = (float) this.expandedBounds.right;
        float f7 = (float) this.collapsedBounds.right;
        Interpolator interpolator2 = this.positionInterpolator;
        rectF2.right = Interpolators.lerpFloat(f6, f7, interpolator2 != null ? interpolator2.getInterpolation(fraction) : fraction);
        RectF rectF3 = this.currentBounds;
        float f8 = (float) this.expandedBounds.bottom;
        float f9 = (float) this.collapsedBounds.bottom;
        Interpolator interpolator3 = this.positionInterpolator;
        rectF3.bottom = Interpolators.lerpFloat(f8, f9, interpolator3 != null ? interpolator3.getInterpolation(fraction) : fraction);
    }

    public final void draw(Canvas canvas) {
        // Saving and restoring keeps the scale below from leaking into the owner's later drawing.
        int save = canvas.save();
        if (this.displayText != null && this.boundsValid) {
            float x = this.currentX;
            float y = this.currentY;
            boolean drawTexture = this.useTexture && this.textBitmap != null;
            float textureOffset;
            if (drawTexture) {
                // The bitmap is drawn from its top-left while y is a baseline, so y moves up by
                // the scaled ascent; an ascent of -20 at scale 0.5 lifts it by 10.
                textureOffset = this.ascent * this.scale;
            } else {
                this.textPaint.ascent();
                textureOffset = 0.0f;
                this.textPaint.descent();
            }
            if (drawTexture) {
                y += textureOffset;
            }
            if (this.scale != 1.0f) {
                // Scaling around (x, y) keeps the anchor point fixed while the text grows or
                // shrinks.
                canvas.scale(this.scale, this.scale, x, y);
            }
            if (drawTexture) {
                canvas.drawBitmap(this.textBitmap, x, y, this.bitmapPaint);
            } else {
                canvas.drawText(this.displayText, 0, this.displayText.length(), x, y, this.textPaint);
            }
        }
        canvas.restoreToCount(save);
    }

    private boolean isRtlText(CharSequence charSequence) {
        // The first strong character decides the direction; with none, a view layout direction of
        // 1 (RTL) makes the text count as RTL.
        return (ViewCompat.getLayoutDirection(this.view) == 1 ? TextDirectionHeuristicsCompat.FIRSTSTRONG_RTL : TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR).isRtl(charSequence, 0, charSequence.length());
    }

    private void calculateOffsets(float textSize) {
        calculateTextParams(textSize);
        // Outside these conditions the paint draws the scaled text itself, and any cached bitmap
        // is ignored by draw.
        this.useTexture = sdkBelow18 && this.scale != 1.0f;
        if (this.useTexture) {
            createTextBitmap();
        }
        ViewCompat.postInvalidateOnAnimation(this.view);
    }

    private void calculateTextParams(float textSize) {
        if (this.text == null) {
            return;
        }
        boolean updateText = false;
        float availableWidth;
        float newTextSize;
        // Sizes within 0.001 count as equal. Any size other than the two state sizes is drawn as
        // expanded-size text scaled by textSize / expandedTextSize; for example, expanded 30 and textSize 20
        // give a scale of about 0.667.
        if (Math.abs(textSize - this.collapsedTextSize) < 0.001f) {
            // A size within 0.001 of the collapsed size ellipsizes against the collapsed width;
            // every other size, including in-between ones, uses the expanded width and typeface.
            availableWidth = this.collapsedBounds.width();
            newTextSize = this.collapsedTextSize;
            this.scale = 1.0f;
            if (this.currentTypeface != this.collapsedTypeface) {
                this.currentTypeface = this.collapsedTypeface;
                updateText = true;
            }
        } else {
            availableWidth = this.expandedBounds.width();
            newTextSize = this.expandedTextSize;
            if (this.currentTypeface != this.expandedTypeface) {
                this.currentTypeface = this.expandedTypeface;
                updateText = true;
            }
            if (Math.abs(textSize - this.expandedTextSize) < 0.001f) {
                this.scale = 1.0f;
            } else {
                this.scale = textSize / this.expandedTextSize;
            }
        }
        // With a zero or negative width, neither currentTextSize nor boundsChanged is touched, so
        // a pending change is kept for a later call.
        if (availableWidth > 0.0f) {
            updateText = this.currentTextSize != newTextSize || this.boundsChanged || updateText;
            this.currentTextSize = newTextSize;
            this.boundsChanged = false;
        }
        // Rebuilt on first use or after a change of size, typeface or bounds; otherwise the
        // previous ellipsized text is reused.
        if (this.displayText == null || updateText) {
            this.textPaint.setTextSize(this.currentTextSize);
            this.textPaint.setTypeface(this.currentTypeface);
            // Linear text is enabled whenever the canvas will scale the glyphs.
            this.textPaint.setLinearText(this.scale != 1.0f);
            // Cut at the end with an ellipsis to fit availableWidth at the state size, not at the
            // scaled size.
            CharSequence ellipsized = TextUtils.ellipsize(this.text, this.textPaint, availableWidth, TextUtils.TruncateAt.END);
            // isRtl is recomputed only when the shown text actually differs.
            if (!TextUtils.equals(ellipsized, this.displayText)) {
                this.displayText = ellipsized;
                this.isRtl = isRtlText(this.displayText);
            }
        }
    }

    private void createTextBitmap() {
        // Builds at most once per cache; an existing bitmap, empty expanded bounds or empty text
        // leave things as they are.
        if (this.textBitmap == null && !this.expandedBounds.isEmpty() && !TextUtils.isEmpty(this.displayText)) {
            // Recomputes the paint at fraction 0 so the expanded colour and shadow are set before
            // the text is rendered.
            calculateInterpolations(0.0f);
            this.ascent = this.textPaint.ascent();
            this.descent = this.textPaint.descent();
            int width = Math.round(this.textPaint.measureText(this.displayText, 0, this.displayText.length()));
            // Example: an ascent of -18.4 and a descent of 4.6 give a height of round(23.0) = 23.
            int height = Math.round(this.descent - this.ascent);
            // Zero width or height leaves textBitmap null, so draw falls back to drawText.
            if (width > 0 && height > 0) {
                this.textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The baseline sits at height - descent, so descenders reach the bitmap's bottom
                // edge.
                new Canvas(this.textBitmap).drawText(this.displayText, 0, this.displayText.length(), 0.0f, height - this.textPaint.descent(), this.textPaint);
                if (this.bitmapPaint == null) {
                    // Flags 3 are ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG, which smooths the bitmap
                    // when draw scales it.
                    this.bitmapPaint = new Paint(3);
                }
            }
        }
    }

    /**
     * Call this after bounds change, since the bounds setters do not move the anchors themselves.
     */
    public final void recalculate() {
        if (this.view.getHeight() > 0 && this.view.getWidth() > 0) {
            calculateBaseOffsets();
            calculateInterpolations(this.expansionFraction);
        }
    }

    public final void setText(CharSequence charSequence) {
        // Null always passes this check; equal text returns without work.
        if (charSequence == null || !charSequence.equals(this.text)) {
            this.text = charSequence;
            // Clearing displayText and the bitmap forces both to be rebuilt for the new text.
            this.displayText = null;
            if (this.textBitmap != null) {
                this.textBitmap.recycle();
                this.textBitmap = null;
            }
            recalculate();
        }
    }

    private static int blendColors(int from, int to, float ratio) {
        float inverseRatio = 1.0f - ratio;
        // Each channel is blended linearly and truncated. For example, red 200 to 100 at ratio 0.25
        // gives 200*0.75 + 100*0.25 = 175.
        return Color.argb((int) (Color.alpha(from) * inverseRatio + Color.alpha(to) * ratio),
                (int) (Color.red(from) * inverseRatio + Color.red(to) * ratio), (int) (Color.green(from) * inverseRatio + Color.green(to) * ratio),
                (int) (Color.blue(from) * inverseRatio + Color.blue(to) * ratio));
    }

    private static boolean rectEquals(Rect rect, int left, int top, int right, int bottom) {
        // Compares the four edges directly so the bounds setters can skip unchanged values.
        return rect.left == left && rect.top == top && rect.right == right && rect.bottom == bottom;
    }
}
