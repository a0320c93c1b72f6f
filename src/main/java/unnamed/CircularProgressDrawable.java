/*
 * Draws a circular progress ring, optionally with an arrow head and a translucent background disc,
 * and animates it through a repeating RingAnimation started on the supplied view. RingState holds
 * the drawing parameters. Setters and the animation write its trim, rotation and colour fields,
 * then invalidate through the CallbackBridge, which routes to this drawable's invalidateSelf. draw
 * reads that state on every frame. start either plays a short finishing pass while an arc is still
 * visible, or resets the state and begins the full cycle; stop clears the view animation and
 * resets everything.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public final class CircularProgressDrawable extends Drawable implements Animatable {
    /**
     * Drives the ring animation at a constant rate; the constructor installs it on the animation.
     */
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    static final Interpolator materialInterpolator = new FastOutLinearInInterpolator();

    /**
     * Mutable drawing state shared between draw and the animation. Trims and rotation are
     * fractions of a full turn, which draw multiplies by 360 to get degrees.
     */
    public static final class RingState {
        /**
         * Below 255, draw overlays a background disc whose alpha is 255 minus this value; the
         * field starts at 0.
         */
        int alpha;
        public final Drawable.Callback callback;
        public int currentColor;
        public int[] colorSet;
        public int backgroundColor;
        public boolean showArrow;
        public int colorIndex;
        public float strokeMultiplier;
        public float rotation;
        Path arrowPath;
        /**
         * The snapshots are filled by start, and the names do not match their contents:
         * previousRotation receives startTrim, previousEndTrim receives endTrim, and
         * previousStartTrim receives rotation.
         */
        float previousEndTrim;
        float previousStartTrim;
        float previousRotation;
        double radius;
        /**
         * Set by setSizeParameters; draw shrinks the arc rectangle by this amount on every side.
         */
        float strokeInset;
        float strokeWidth;
        float startTrim;
        float endTrim;
        int arrowWidth;
        int arrowHeight;
        final Paint ringPaint;
        final Paint arrowPaint;
        final RectF bounds;
        final Paint circlePaint;

        public RingState(Drawable.Callback callback) {
            bounds = new RectF();
            ringPaint = new Paint();
            arrowPaint = new Paint();
            startTrim = 0.0f;
            endTrim = 0.0f;
            rotation = 0.0f;
            strokeWidth = 5.0f;
            strokeInset = 2.5f;
            // Flag 1 is Paint.ANTI_ALIAS_FLAG.
            circlePaint = new Paint(1);
            this.callback = callback;
            ringPaint.setStrokeCap(Paint.Cap.SQUARE);
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);
            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);
        }
    }

    private double height;
    private double width;
    /**
     * isRunning scans this list; the constructor adds the single ring animation to it.
     */
    private final ArrayList<Animation> animations = new ArrayList<>();
    private final Drawable.Callback callback = new CallbackBridge(this);
    /**
     * Set by start when it chooses the short finishing pass.
     */
    boolean finishing;
    /**
     * Whole-canvas rotation in degrees, applied first in draw; stop resets it to 0.
     */
    float rotation;
    float startOffset;
    private Animation animation;
    /**
     * A single colour, -16777216, which is 0xFF000000, opaque black.
     */
    private final int[] colors = {-16777216};
    private Resources resources;
    public final RingState ringState;
    private View view;

    /**
     * Advances the finishing pass. Colour blends via interpolateColors. Start trim moves from its
     * snapshot toward the saved end trim minus the minimum arc, while the end trim stays at its
     * snapshot. Rotation rises to the integer floor(saved/0.8)+1: a saved rotation of 0.5 gives
     * floor(0.625)+1 = 1.0, and 1.7 gives floor(2.125)+1 = 3.0.
     */
    static void applyFinishTranslation(float interpolatedTime, RingState ringState) {
        interpolateColors(interpolatedTime, ringState);
        float targetRotation = (float) (Math.floor(ringState.previousStartTrim / 0.8f) + 1.0d);
        // Stroke width divided by circumference, then converted as if it were degrees. At density
        // 1 with size type 1: 2.5 / (8.75 * 2π) ≈ 0.0455, which toRadians turns into ≈ 0.00079.
        float minArc = (float) Math.toRadians(ringState.strokeWidth / (ringState.radius * 6.283185307179586d));
        ringState.startTrim = ringState.previousRotation + (ringState.previousEndTrim - minArc - ringState.previousRotation) * interpolatedTime;
        ringState.callback.invalidateDrawable(null);
        ringState.endTrim = ringState.previousEndTrim;
        ringState.callback.invalidateDrawable(null);
        ringState.rotation = ringState.previousStartTrim + (targetRotation - ringState.previousStartTrim) * interpolatedTime;
        ringState.callback.invalidateDrawable(null);
    }

    static float getMinProgressArc(RingState ringState) {
        return (float) Math.toRadians(ringState.strokeWidth / (ringState.radius * 6.283185307179586d));
    }

    @Override
    public final int getIntrinsicHeight() {
        return (int) this.height;
    }

    /**
     * RingState and its colorSet must exist before setSizeType, because setSizeParameters writes
     * ring fields and reads colorSet[colorIndex]. Repeat count -1 is Animation.INFINITE and repeat
     * mode 1 is RESTART, so the cycle loops from the start until the view's animation is cleared.
     */
    public CircularProgressDrawable(Context context, SwipeRefreshLayout view) {
        this.view = view;
        this.resources = context.getResources();
        this.ringState = new RingState(this.callback);
        RingState ringState = this.ringState;
        ringState.colorSet = this.colors;
        ringState.colorIndex = 0;
        ringState.currentColor = ringState.colorSet[ringState.colorIndex];
        setSizeType(1);
        RingState ring = this.ringState;
        Animation ringAnimation = new RingAnimation(this, ring);
        ringAnimation.setRepeatCount(-1);
        ringAnimation.setRepeatMode(1);
        ringAnimation.setInterpolator(linearInterpolator);
        ringAnimation.setAnimationListener(new RingAnimationListener(this, ring));
        this.animation = ringAnimation;
        this.animations.add(ringAnimation);
    }

    /**
     * 0 selects the 56-unit box with a larger radius, stroke and arrow; any other value selects
     * the 40-unit box. setSizeParameters multiplies these values by display density.
     */
    public final void setSizeType(int sizeType) {
        if (sizeType == 0) {
            setSizeParameters(56.0d, 56.0d, 12.5d, 3.0d, 12.0f, 6.0f);
        } else {
            setSizeParameters(40.0d, 40.0d, 8.75d, 2.5d, 10.0f, 5.0f);
        }
    }

    /**
     * Start trim is forced to 0, so the arc spans from angle 0 to endTrim turns; for example, 0.5
     * draws a half ring before rotation.
     */
    public final void setEndTrim(float endTrim) {
        this.ringState.startTrim = 0.0f;
        this.ringState.callback.invalidateDrawable(null);
        this.ringState.endTrim = endTrim;
        RingState ringState = this.ringState;
        ringState.callback.invalidateDrawable(null);
    }

    @Override
    public final int getIntrinsicWidth() {
        return (int) this.width;
    }

    /**
     * Only the last quarter of the cycle blends toward the next colour, wrapping to index 0 after
     * the last. At interpolatedTime 0.875 the fraction is 0.5. Each channel, alpha included, blends separately.
     */
    static void interpolateColors(float interpolatedTime, RingState ringState) {
        // At or below 0.75, currentColor is left unchanged.
        if (interpolatedTime > 0.75f) {
            int startColor = ringState.colorSet[ringState.colorIndex];
            int endColor = ringState.colorSet[(ringState.colorIndex + 1) % ringState.colorSet.length];
            float fraction = (interpolatedTime - 0.75f) / 0.25f;
            int startA = (startColor >> 24) & 255;
            int startR = (startColor >> 16) & 255;
            int startG = (startColor >> 8) & 255;
            int startB = startColor & 255;
            // Each channel is start + (int)((end - start) * fraction). The cast truncates toward
            // zero, so a blended channel never overshoots the end value and lands on the side
            // nearer the start.
            ringState.currentColor = (((int) (((float) (((endColor >> 24) & 255) - startA)) * fraction)) + startA) << 24
                    | (((int) (((float) (((endColor >> 16) & 255) - startR)) * fraction)) + startR) << 16
                    | (((int) (((float) (((endColor >> 8) & 255) - startG)) * fraction)) + startG) << 8
                    | (((int) (((float) ((endColor & 255) - startB)) * fraction)) + startB);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // restoreToCount(save) later undoes both the whole-drawable rotation and the arrow
        // rotation in one step.
        int save = canvas.save();
        canvas.rotate(this.rotation, bounds.exactCenterX(), bounds.exactCenterY());
        RingState ringState = this.ringState;
        RectF rectF = ringState.bounds;
        rectF.set(bounds);
        // With size type 1 at density 1, bounds are 40 and the inset is 20 - 8.75 = 11.25, which
        // leaves a 17.5-wide rectangle whose stroke centre sits at radius 8.75.
        rectF.inset(ringState.strokeInset, ringState.strokeInset);
        // Trims and rotation are converted from turns to degrees. startTrim 0.1 with rotation 0.25
        // starts at 126°; endTrim 0.6 then sweeps (0.6 - 0.1) * 360 = 180°.
        float startTrim = (ringState.startTrim + ringState.rotation) * 360.0f;
        float endTrim = ((ringState.endTrim + ringState.rotation) * 360.0f) - startTrim;
        ringState.ringPaint.setColor(ringState.currentColor);
        canvas.drawArc(rectF, startTrim, endTrim, false, ringState.ringPaint);
        if (ringState.showArrow) {
            // The path is allocated on the first arrow draw and reset on later draws instead of
            // being reallocated.
            if (ringState.arrowPath == null) {
                ringState.arrowPath = new Path();
                ringState.arrowPath.setFillType(Path.FillType.EVEN_ODD);
            } else {
                ringState.arrowPath.reset();
            }
            // strokeInset is truncated to int before integer division by 2; an inset of 11.25
            // gives 5, then times the ring's strokeMultiplier. This is the horizontal shift
            // applied to the triangle.
            float strokeMultiplier = ((int) ringState.strokeInset / 2) * ringState.strokeMultiplier;
            // Angle 0 places the point at radius to the right of the centre.
            float cos = (float) ((((double) ringState.radius) * Math.cos(0.0d)) + ((double) bounds.exactCenterX()));
            float sin = (float) ((((double) ringState.radius) * Math.sin(0.0d)) + ((double) bounds.exactCenterY()));
            ringState.arrowPath.moveTo(0.0f, 0.0f);
            // The triangle's base is arrowWidth and its height is arrowHeight, both scaled by the
            // ring's strokeMultiplier.
            ringState.arrowPath.lineTo(((float) ringState.arrowWidth) * ringState.strokeMultiplier, 0.0f);
            ringState.arrowPath.lineTo((((float) ringState.arrowWidth) * ringState.strokeMultiplier) / 2.0f, ((float) ringState.arrowHeight) * ringState.strokeMultiplier);
            ringState.arrowPath.offset(cos - strokeMultiplier, sin);
            ringState.arrowPath.close();
            ringState.arrowPaint.setColor(ringState.currentColor);
            // Rotating by the arc's end angle minus 5 degrees carries the triangle, built at angle
            // 0, to just behind the arc's end.
            canvas.rotate((startTrim + endTrim) - 5.0f, bounds.exactCenterX(), bounds.exactCenterY());
            canvas.drawPath(ringState.arrowPath, ringState.arrowPaint);
        }
        if (ringState.alpha < 255) {
            ringState.circlePaint.setColor(ringState.backgroundColor);
            ringState.circlePaint.setAlpha(255 - ringState.alpha);
            // The disc covers the full bounds, with radius half the bounds width.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 2, ringState.circlePaint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public final void setAlpha(int i) {
        ringState.alpha = i;
    }

    @Override
    public final int getAlpha() {
        return this.ringState.alpha;
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.ringState.ringPaint.setColorFilter(colorFilter);
        this.ringState.callback.invalidateDrawable(null);
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    /**
     * Returns true as soon as any listed animation has started and not yet ended.
     */
    @Override
    public final boolean isRunning() {
        ArrayList<Animation> arrayList = this.animations;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            Animation animation = arrayList.get(i);
            if (animation.hasStarted() && !animation.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void start() {
        // Resetting lets the same Animation instance be started again.
        this.animation.reset();
        RingState ringState = this.ringState;
        ringState.previousRotation = ringState.startTrim;
        ringState.previousEndTrim = ringState.endTrim;
        ringState.previousStartTrim = ringState.rotation;
        // If an arc is still visible, start plays a 666 ms finishing pass from the snapshots.
        // Otherwise colour and trims return to zero and the 1332 ms full cycle starts; 666 is half
        // of 1332.
        if (this.ringState.endTrim != this.ringState.startTrim) {
            this.finishing = true;
            this.animation.setDuration(666);
            this.view.startAnimation(this.animation);
            return;
        }
        ringState = this.ringState;
        ringState.colorIndex = 0;
        ringState.currentColor = ringState.colorSet[ringState.colorIndex];
        ringState = this.ringState;
        ringState.previousRotation = 0.0f;
        ringState.previousEndTrim = 0.0f;
        ringState.previousStartTrim = 0.0f;
        ringState.startTrim = 0.0f;
        ringState.callback.invalidateDrawable(null);
        ringState = this.ringState;
        ringState.endTrim = 0.0f;
        ringState.callback.invalidateDrawable(null);
        ringState = this.ringState;
        ringState.rotation = 0.0f;
        ringState.callback.invalidateDrawable(null);
        this.animation.setDuration(1332);
        this.view.startAnimation(this.animation);
    }

    @Override
    public final void stop() {
        // Cancels the running animation on the view before any state is reset, so no further
        // animation step overwrites the zeroed values.
        this.view.clearAnimation();
        this.rotation = 0.0f;
        invalidateSelf();
        RingState ringState = this.ringState;
        if (ringState.showArrow) {
            ringState.showArrow = false;
            ringState.callback.invalidateDrawable(null);
        }
        ringState = this.ringState;
        ringState.colorIndex = 0;
        ringState.currentColor = ringState.colorSet[ringState.colorIndex];
        ringState = this.ringState;
        ringState.previousRotation = 0.0f;
        ringState.previousEndTrim = 0.0f;
        ringState.previousStartTrim = 0.0f;
        ringState.startTrim = 0.0f;
        ringState.callback.invalidateDrawable(null);
        ringState = this.ringState;
        ringState.endTrim = 0.0f;
        ringState.callback.invalidateDrawable(null);
        ringState = this.ringState;
        ringState.rotation = 0.0f;
        ringState.callback.invalidateDrawable(null);
    }

    /**
     * Values are in density-independent units and are multiplied by display density. For example,
     * 56 at density 2 gives a 112-pixel side.
     */
    private void setSizeParameters(double width, double height, double radius, double strokeWidth, float arrowWidth, float arrowHeight) {
        RingState ringState = this.ringState;
        float density = this.resources.getDisplayMetrics().density;
        this.width = ((double) density) * width;
        this.height = ((double) density) * height;
        ringState.strokeWidth = ((float) strokeWidth) * density;
        ringState.ringPaint.setStrokeWidth(ringState.strokeWidth);
        ringState.callback.invalidateDrawable(null);
        ringState.radius = ((double) density) * radius;
        ringState.colorIndex = 0;
        ringState.currentColor = ringState.colorSet[ringState.colorIndex];
        // Arrow sizes are truncated to whole pixels.
        ringState.arrowWidth = (int) (arrowWidth * density);
        ringState.arrowHeight = (int) (arrowHeight * density);
        // The width parameter is reused to hold the smaller side, truncated to int pixels.
        width = Math.min((int) this.width, (int) this.height);
        // If radius is not positive or the side is negative, the inset falls back to half the
        // stroke rounded up. Otherwise it is half the side minus radius: 112/2 - 25 = 31 at
        // density 2 with size type 0.
        if (ringState.radius <= 0.0d || width < 0.0d) {
            ringState.strokeInset = (float) Math.ceil((double) (ringState.strokeWidth / 2.0f));
        } else {
            ringState.strokeInset = (float) ((width / 2.0d) - ringState.radius);
        }
    }
}
