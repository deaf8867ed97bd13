/*
 * A text button with touch feedback. On ACTION_DOWN while enabled, startRevealAnimation grows a
 * rounded light-gray overlay from the view's center to full size over 400 ms. When that ends, the
 * shared listener starts a 400 ms fade of the overlay and runs any pending onClickReady once. The
 * animators target the properties named "scale" and "dim", which match setScale and setDim. onDraw
 * paints the overlay before the text while scale is above zero. The fade's end clears
 * scaleAnimator and scale, and only then can the next touch start a new reveal.
 */
package com.bratetix.player.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bratetix.player.resources.StyleableAttributes;
import com.wbez.app.R;

public class RoundTextButton extends AppCompatTextView {

    private Path clipPath = new Path();
    private Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();

    private ObjectAnimator dimAnimator;
    private ObjectAnimator scaleAnimator;
    private float scale;
    private float centerX;
    private float centerY;

    public RoundTextButton(Context context) {
        super(context);
        init(context, null);
    }

    public RoundTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * A one-shot callback: it is cleared after it runs and also when a reveal starts, so it must
     * be set after the touch that starts the reveal.
     */
    Runnable onClickReady;

    public void setOnClickReady(Runnable onClickReady) {
        this.onClickReady = onClickReady;
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The fade starts only when the button is enabled.
            if (isEnabled())
                startDim(true);
            if (onClickReady != null) {
                onClickReady.run();
                onClickReady = null;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private void init(Context context, AttributeSet attrs) {
        FontStyle fontStyle = FontStyle.REGULAR;
        if (attrs != null) {
            // read the font style attribute, defaulting to bold sans
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableAttributes.CpmFont);
            // The attribute is used as an index into FontStyle.values(), with SANS_BOLD as the
            // default when it is missing; without attrs, REGULAR is used. A value outside
            // 0..values().length-1 throws ArrayIndexOutOfBoundsException.
            int styleIndex = typedArray.getInt(R.styleable.CpmFont_cpmFont, FontStyle.SANS_BOLD.ordinal());
            typedArray.recycle();

            // set the typeface
            fontStyle = FontStyle.values()[styleIndex];
        }
        fontStyle.applyTo(this);
        dimPaint.setColor(getResources().getColor(R.color.ltgray));
        dimPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Alpha runs from 100 to 0 out of 255, so the overlay is at most about 39% opaque.
        dimAnimator = ObjectAnimator.ofInt(this, "dim", 100, 0);
        dimAnimator.setDuration(400);
        dimAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clearing scaleAnimator here is what lets startRevealAnimation run again, and
                // scale 0 stops onDraw from painting.
                scaleAnimator = null;
                scale = 0f;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }

    public void startDim(boolean force) {
        // There is nothing to fade before a reveal; after a fade, scale is 0, so repeated calls do
        // nothing.
        if (scale == 0f)
            return;
        // Without force, the fade starts only when a reveal exists and has stopped; a call during
        // the reveal does nothing, and the reveal's end listener starts the fade instead.
        if (force || (scaleAnimator != null && !scaleAnimator.isRunning()))
            dimAnimator.start();
    }

    private void setScale(float scale) {
        this.scale = scale;
        // For a 200x80 view at scale 0.5: hsx is 50, hsy is 20 and the corner radius is 20. At
        // scale 1 the radius is 40, half the height, which gives a pill shape.
        float hsx = getWidth() * this.scale / 2;
        float hsy = getHeight() * this.scale / 2;
        float hext = Math.min(hsx, hsy);
        bounds.set(centerX - hsx, centerY - hsy, centerX + hsx, centerY + hsy);
        clipPath.reset();
        clipPath.addRoundRect(bounds, hext, hext, Path.Direction.CW);
        invalidate();
    }

    private void setDim(int alpha) {
        dimPaint.setAlpha(alpha);
        invalidate();
    }

    public void startRevealAnimation() {
        // While a reveal or fade is in progress, further touches start nothing.
        if (scaleAnimator != null)
            return;
        onClickReady = null;
        scale = 0f;
        // The previous fade left alpha at 0, so it is restored to the fade's starting value.
        dimPaint.setAlpha(100);
        // The center is taken at the start, so size changes during the animation do not move it.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        scaleAnimator = ObjectAnimator.ofFloat(this, "scale", 0f, 1f);
        scaleAnimator.setDuration(400);
        scaleAnimator.addListener(animatorListener);
        scaleAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN)
            startRevealAnimation();
        // The event still goes to the superclass, so normal click handling runs alongside the
        // reveal.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scale > 0.0f)
            canvas.drawPath(clipPath, dimPaint);
        super.onDraw(canvas);
    }
}
