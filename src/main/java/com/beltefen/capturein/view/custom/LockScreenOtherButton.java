/*
 * Button that animates scale and alpha together on touch: it grows on press and shrinks back on
 * release or cancel. Each event is then passed to Button, so normal click handling still happens.
 */
package com.beltefen.capturein.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.beltefen.capturein.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("UnusedDeclaration")
public class LockScreenOtherButton extends Button {
    private final static Logger log = LoggerFactory.getLogger(LockScreenOtherButton.class);

    /**
     * Kept to load the animation resources on each touch.
     */
    private Context context;

    public LockScreenOtherButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public LockScreenOtherButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    public LockScreenOtherButton(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Animation animation;

        // Only down, and up or cancel, start an animation. Other actions leave the current transform
        // and alpha in place.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first drops the transform and alpha left by the previous fill-after
                // animation, so the new one starts from its own initial values.
                this.clearAnimation();
                animation = AnimationUtils.loadAnimation(context, R.anim.slowgrowalpha);
                animation.setInterpolator(new DecelerateInterpolator());
                // The duration and interpolator set here replace any given in the animation
                // resource.
                animation.setDuration(250);
                // Fill-after keeps the grown size and alpha while the button stays pressed.
                animation.setFillAfter(true);
                this.startAnimation(animation);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel restores the button the same way release does, so an interrupted gesture does
            // not leave it enlarged.
            case MotionEvent.ACTION_CANCEL:
                this.clearAnimation();
                animation = AnimationUtils.loadAnimation(context, R.anim.shrinkalpha);
                animation.setInterpolator(new AccelerateInterpolator());
                animation.setDuration(250);
                animation.setFillAfter(true);
                startAnimation(animation);
                break;

        }

        // The animations never consume the event; Button decides the return value and performs the
        // click.
        return super.onTouchEvent(event);
    }
}
