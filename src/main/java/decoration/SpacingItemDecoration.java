/*
 * Gives RecyclerView items a fixed gap by reporting offsets for each item; it keeps no state
 * beyond the two sizes passed to the constructor.
 */
package decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space below and to the right of every item.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpacing;
    private final int horizontalSpacing;

    public SpacingItemDecoration(int verticalSpacing, int horizontalSpacing) {
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left and top stay 0, so two neighbouring items are one gap apart rather than two, and
        // the last item in a row or column still gets its trailing gap.
        outRect.set(0, 0, horizontalSpacing, verticalSpacing);
    }
}
