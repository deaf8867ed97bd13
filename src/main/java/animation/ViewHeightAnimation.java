/*
 * Base class for animations that change a view's layout height on every frame. It rejects a null
 * view and sets a 300 ms duration.
 */
package animation;

import android.view.View;
import android.view.animation.Animation;

public abstract class ViewHeightAnimation extends Animation {
    protected final View view;

    public ViewHeightAnimation(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view cannot be null!");
        }

        setDuration(300);

        this.view = view;
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
