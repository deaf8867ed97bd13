/*
 * View animation helpers: fades, slides from the right or top, width changes, and height expand or
 * collapse, with most lasting animationDuration. The showing helpers set the start offset and make
 * the view visible before animating. The slide-out helpers animate first and then, through
 * hideThen, set the view GONE before running the caller's end action. calculateColumnWidth is a
 * plain layout computation used alongside them.
 */
package app.image;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import animation.CollapseAnimation;
import animation.ExpandAnimation;

public class ViewAnimations {

    /**
     * Milliseconds, shared by every helper except animateAlpha, which takes its own duration.
     */
    public static final long animationDuration = 300;

    /**
     * Shows the view and fades it between the two alpha values; end runs when the fade is done.
     */
    public static void animateAlpha(View view, float from, float to, long duration, Runnable end) {
        // Alpha is set before the view becomes visible, so the first visible frame already has the
        // start value.
        view.setAlpha(from);
        view.setVisibility(View.VISIBLE);
        // ViewPropertyAnimator starts by itself, and withEndAction runs end only when the fade
        // completes.
        view.animate().alpha(to).setDuration(duration).withEndAction(end);
    }

    public static void animateToWidth(final View view, int width) {
        // The animation starts from the current laid-out width, so a view not yet measured grows
        // from 0.
        ValueAnimator animator = ValueAnimator.ofInt(view.getWidth(), width);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // The params object is written back on every frame so the new width triggers a
                // layout. The view must already have layout params.
                params.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        animator.setDuration(animationDuration);
        animator.start();
    }

    public static void slideInFromRight(View view, Runnable end) {
        // The view starts one parent width to the right, for example 1080 px, which puts a view at
        // x 0 fully past the parent's right edge.
        view.setTranslationX(((View) view.getParent()).getWidth());
        view.setVisibility(View.VISIBLE);
        view.animate().translationX(0).setDuration(animationDuration).withEndAction(end);
    }

    public static void slideOutToRight(View view, Runnable end) {
        // Visibility is not changed first, so the view must already be showing.
        view.animate().translationX(((View) view.getParent()).getWidth()).setDuration(animationDuration)
                .withEndAction(hideThen(view, end));
    }

    public static void slideDownIn(View view, int height, Runnable end) {
        // A negative offset of the given height places the view above its final spot.
        view.setTranslationY(-height);
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).setDuration(animationDuration).withEndAction(end);
    }

    public static void slideUpOut(View view, int height, Runnable end) {
        view.animate().translationY(-height).setDuration(animationDuration).withEndAction(hideThen(view, end));
    }

    public static void expandHeight(View view) {
        // No end callback is offered, unlike collapseHeight.
        view.startAnimation(new ExpandAnimation(view));
    }

    public static void collapseHeight(View view, final Runnable end) {
        CollapseAnimation animation = new CollapseAnimation(view);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // end may be null and is then skipped.
                if (end != null) {
                    end.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Width of one of the given number of columns across the screen, with the spacing before,
     * between and after them.
     */
    public static int calculateColumnWidth(Context context, int spacing, int columns) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px screen with spacing 16 and 3 columns gives (1080 - 64) / 3 = 338
        // after integer division. columns must be above 0.
        return (screenWidth - spacing * (columns + 1)) / columns;
    }

    private static Runnable hideThen(final View view, final Runnable end) {
        return new Runnable() {
            @Override
            public void run() {
                // The view goes GONE before end runs, so end already sees it removed from layout.
                view.setVisibility(View.GONE);
                if (end != null) {
                    end.run();
                }
            }
        };
    }
}
