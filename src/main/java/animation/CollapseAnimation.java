/*
 * Shrinks a view's layout height from its measured starting height down to zero, then hides the
 * view with GONE on the final frame.
 */
package animation;

import android.view.View;
import android.view.animation.Transformation;

public class CollapseAnimation extends ViewHeightAnimation {
    /**
     * Read once in the constructor, so the view must already be measured; an unmeasured view gives
     * 0 and the animation does nothing visible.
     */
    private int startHeight;

    public CollapseAnimation(View view) {
        super(view);
        this.startHeight = view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            this.view.setVisibility(View.GONE);
        } else {
            // Example: with startHeight 200 and interpolatedTime 0.25, the height becomes 200 - 50
            // = 150.
            this.view.getLayoutParams().height = this.startHeight - (int) (this.startHeight * interpolatedTime);
            this.view.requestLayout();
        }
    }
}
