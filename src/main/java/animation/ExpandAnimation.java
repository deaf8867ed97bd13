/*
 * Grows a view from almost no height to its natural height. The constructor measures the view and
 * shows it at one pixel tall. Each frame then sets a share of the measured height, and the last
 * frame switches to WRAP_CONTENT.
 */
package animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

public class ExpandAnimation extends ViewHeightAnimation {
    private int measuredHeight;

    public ExpandAnimation(View view) {
        super(view);
        // The width is fixed to the parent's current width and the height is left unspecified, so
        // the result is the view's natural height. The view needs a laid-out parent.
        this.view.measure(View.MeasureSpec.makeMeasureSpec(((View) this.view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.measuredHeight = this.view.getMeasuredHeight();
        // The view is shown at one pixel tall first, so making it VISIBLE does not flash it at
        // full size before the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: with measuredHeight 200 and interpolatedTime 0.5, the height is 100. At 1 it
        // becomes WRAP_CONTENT so later content changes still resize the view.
        this.view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (this.measuredHeight * interpolatedTime);
        this.view.requestLayout();
    }
}
