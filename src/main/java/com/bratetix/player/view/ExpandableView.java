/*
 * Animates one content child, found by id, between zero height and its natural wrap-content
 * height, and reports each step to a listener. findContentLayout must run before measuring,
 * because onMeasure and onLayout size this view exactly to that child. expand and collapse drive
 * an ObjectAnimator on the animateValue property, which rewrites the saved layout params' height
 * on every frame. setExpanded jumps straight to the end state without animating.
 */
package com.bratetix.player.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.wbez.app.R;

public class ExpandableView extends ViewGroup {

    private ExpandableListener listener;
    private ViewGroup expandLayout;
    private ViewGroup.LayoutParams savedParams;
    private ObjectAnimator animator;

    public ExpandableView(Context context) {
        super(context);
    }

    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called once the child views exist; until then expandLayout is null and measuring
     * fails with a NullPointerException.
     */
    protected void findContentLayout() {
        expandLayout = (ViewGroup) findViewById(R.id.mainExpandLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        expandLayout.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(expandLayout.getMeasuredWidth(),
                expandLayout.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        expandLayout.layout(0, 0, r - l, b - t);
    }

    /**
     * The animator calls this on every frame through the animateValue property name. savedParams
     * must already be set by setExpanded, expand or collapse. Each frame is reported with preview
     * true.
     */
    public void setAnimateValue(int height) {
        savedParams.height = height;
        setLayoutParams(savedParams);
        if (listener != null) {
            listener.onHeightChanged(true, height);
        }
        invalidate();
    }

    public void setExpanded(boolean expanded) {
        if (expanded) {
            setVisibility(VISIBLE);
            // Restoring wrap-content here undoes any fixed height left behind by an earlier
            // animation.
            savedParams = getLayoutParams();
            savedParams.height = LayoutParams.WRAP_CONTENT;
            setLayoutParams(savedParams);
        } else {
            setVisibility(GONE);
        }
    }

    public void expand(@NonNull final ExpandableListener listener) {
        // A collapse still running is stopped silently, so its end does not hide the view.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }

        // measure the content at the current width to find the target height
        expandLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int expandedHeight = expandLayout.getMeasuredHeight();

        // Gives the view zero height (top equals bottom) before it becomes visible, so the first
        // frame does not show the full content.
        layout(getLeft(), getTop(), getWidth(), getTop());
        setVisibility(VISIBLE);

        savedParams = getLayoutParams();
        this.listener = listener;
        animator = ObjectAnimator.ofInt(this, "animateValue",
                new int[] {
                        0, expandedHeight
                });
        // Runs from 0 to the measured height in 300 ms; for example, a 240 px child grows through
        // values such as 0, 120 and 240.
        animator.setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onVisibilityChanged(VISIBLE);
                // After the last frame, the fixed height is replaced by wrap-content so that later
                // content changes can resize the view. The settled height is then reported with
                // preview false.
                savedParams.height = LayoutParams.WRAP_CONTENT;
                setLayoutParams(savedParams);
                listener.onHeightChanged(false, getHeight());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    public void collapse(@NonNull final ExpandableListener listener) {
        // An expand still running is stopped silently, so its end does not report VISIBLE.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        this.listener = listener;
        savedParams = getLayoutParams();
        // Visibility is reported as soon as collapsing starts, while expand reports VISIBLE only
        // when its animation ends.
        listener.onVisibilityChanged(INVISIBLE);
        // Starts from the current on-screen height, so a partly expanded view shrinks from where
        // it stopped.
        animator = ObjectAnimator.ofInt(this, "animateValue",
                new int[] {
                        getHeight(), 0
                });

        animator.setDuration(300);
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE removes the view from layout once it has reached zero height.
                setVisibility(GONE);
                listener.onHeightChanged(false, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * onHeightChanged gets preview true for each animation frame and false once with the settled
     * height.
     */
    public interface ExpandableListener {
        void onVisibilityChanged(int visibility);

        void onHeightChanged(boolean preview, int height);
    }

}
