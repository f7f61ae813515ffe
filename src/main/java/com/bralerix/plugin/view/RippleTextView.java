package com.bralerix.plugin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws a ripple: a circle that grows from a point and fades out.
 */
public class RippleTextView extends TextView {
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator rippleAnimator;
    private int rippleX;
    private int rippleY;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripplePaint.setColor(Color.WHITE);
    }

    /**
     * Starts a ripple at the given point, relative to this view; a running ripple starts over.
     */
    public void startRipple(int x, int y) {
        // Cancels any ripple that is running, so only one is ever drawn.
        stopRipple();
        rippleX = x;
        rippleY = y;
        rippleAnimator = ValueAnimator.ofFloat(0f, 1f);
        rippleAnimator.setDuration(600);
        // Each frame only invalidates, and onDraw works out the ripple from the animator's
        // fraction.
        rippleAnimator.addUpdateListener(animation -> invalidate());
        rippleAnimator.start();
    }

    public void stopRipple() {
        if (rippleAnimator != null) {
            rippleAnimator.cancel();
            rippleAnimator = null;
            // Redraws so that a cancelled ripple does not stay on screen.
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An ended or cancelled ripple is not drawn.
        if (rippleAnimator != null && rippleAnimator.isRunning()) {
            float fraction = rippleAnimator.getAnimatedFraction();
            // Alpha fades from 120 to 0, reaching 60 at fraction 0.5.
            ripplePaint.setAlpha((int) (120 * (1 - fraction)));
            // The radius grows up to the longer side, so a 300×100 view has radius 150 halfway
            // through.
            canvas.drawCircle(rippleX, rippleY, fraction * Math.max(getWidth(), getHeight()), ripplePaint);
        }
    }
}
