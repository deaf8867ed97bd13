/*
 * Image button that draws a touch highlight behind its image. A click handled by a listener starts
 * a 400 ms scale animation growing a rounded gray shape from the center. When it ends, a 400 ms
 * dim animation runs, after which the scale animator is dropped and scale returns to 0. A Runnable
 * from setOnClickReady runs once when the scale ends. A 40% alpha filter marks the disabled state,
 * and setTempDisabled blocks input without it. Subclasses read XML attributes in applyAttributes,
 * which each constructor calls last.
 */
package com.bratetix.player.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.wbez.app.R;

public class RoundButton extends AppCompatImageView {

    private int imageResId;
    private float centerX;
    private float centerY;
    private float scale;
    private Path clipPath = new Path();
    private ColorMatrixColorFilter dimFilter;
    private ObjectAnimator dimAnimator;
    private ObjectAnimator scaleAnimator;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private boolean enabledState;
    private Runnable pendingClickAction;

    private Animator.AnimatorListener scaleListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            startDimAnimation(true);

            if(pendingClickAction != null) {
                // The action runs after the highlight has grown and is then cleared, so each
                // setOnClickReady call fires at most once.
                pendingClickAction.run();
                pendingClickAction = null;
            }
        }
    };

    public RoundButton(Context context) {
        super(context);
        initAnimators();
        applyAttributes(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimators();
        applyAttributes(context, attrs);
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Repeated or zero ids are ignored, so the drawable is only reloaded when it actually
        // changes.
        if(resId != imageResId && resId != 0) {
            super.setImageResource(resId);
            imageResId = resId;
            invalidate();
        }
    }

    public void setOnClickReady(Runnable clickReady) {
        pendingClickAction = clickReady;
    }

    public void centerAt(int x, int y) {
        int halfW = getMeasuredWidth() / 2;
        int halfH = getMeasuredHeight() / 2;
        // Uses the measured size, so the view must already be measured; an odd width such as 49
        // gives halfW 24 and a 48 px wide layout.
        layout(x - halfW, y - halfH, x + halfW, y + halfH);
        startScaleAnimation();
    }

    private void initAnimators() {
        ColorMatrix dimMatrix = new ColorMatrix();
        dimMatrix.setScale(1, 1, 1, 0.4f); // keep the colours, reduce alpha to 40%
        dimFilter = new ColorMatrixColorFilter(dimMatrix);
        setBackgroundResource(android.R.color.transparent);
        paint.setColor(getResources().getColor(R.color.ltgray));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Counts down from 100 to 0, the same value startScaleAnimation puts into the paint alpha.
        dimAnimator = ObjectAnimator.ofInt(this, "dim", 100, 0);
        dimAnimator.setDuration(400L);
        dimAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the animator lets startScaleAnimation create a new one, and scale 0
                // stops onDraw from drawing the highlight.
                scaleAnimator = null;
                scale = 0;
            }
        });
    }

    protected void applyAttributes(Context context, @Nullable AttributeSet attrs) {
        // child classes override and implement
    }

    public void startDimAnimation(boolean manually) {
        // With manually false the dim starts only while a highlight is drawn and its scale
        // animator exists and has stopped; during the scale, or after the dim has already reset
        // scale to 0, it does nothing.
        if(manually || scale != 0) {
            if(manually || scaleAnimator != null && !scaleAnimator.isRunning()) {
                dimAnimator.start();
            }
        }
    }

    private void setScale(float scale) {
        this.scale = scale;
        float w = getWidth() * this.scale / 2;
        float h = getHeight() * this.scale / 2;
        // The radius is the smaller half-extent, so a square view gets a circle: at 48x48 and
        // scale 0.5, w = h = 12, bounds run from 12 to 36 and the radius is 12.
        float d = Math.min(w, h);
        bounds.set(centerX - w, centerY - h, centerX + w, centerY + h);
        clipPath.reset();
        clipPath.addRoundRect(bounds, d, d, Path.Direction.CW);
        invalidate();
    }

    private void setDim(int amount) {
        paint.setAlpha(amount);
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        enabledState = enabled;

        if(enabled) {
            clearColorFilter();
        }
        else {
            setColorFilter(dimFilter);
        }
    }

    public void setTempDisabled(boolean disabled) {
        if(disabled) {
            // The current state is saved before disabling, so re-enabling restores it; a repeated
            // call keeps the state saved first. The button is not dimmed during this.
            enabledState = enabledState || isEnabled();
            super.setEnabled(false);
        }
        else {
            setEnabled(enabledState);
            startDimAnimation(false);
        }
    }

    public void startScaleAnimation() {
        // Ignored while a previous highlight is still growing or dimming, since scaleAnimator is
        // only cleared when the dim ends.
        if(scaleAnimator == null) {
            scale = 0;
            paint.setAlpha(100);
            centerX = getWidth() / 2.0f;
            centerY = getHeight() / 2.0f;
            scaleAnimator = ObjectAnimator.ofFloat(this, "scale", 0.0f, 1.0f);
            scaleAnimator.setDuration(400L);
            scaleAnimator.addListener(scaleListener);
            scaleAnimator.start();
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();

        if(result) {
            // super.performClick returns true only when a click listener ran, so clicks without a
            // listener show no highlight.
            startScaleAnimation();
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(scale > 0) {
            // Drawn before super.onDraw so the highlight sits behind the image.
            canvas.drawPath(clipPath, paint);
        }
        super.onDraw(canvas);
    }
}
