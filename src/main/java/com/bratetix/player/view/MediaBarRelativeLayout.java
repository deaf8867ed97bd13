/*
 * Bottom-anchored media bar. Each constructor creates a MarqueePlayerView, gives it the
 * mediaBarPlayerView id and hides it without animation. onFinishInflate, which runs after the XML
 * children exist, then pins the last of those children above that id and adds the player along the
 * bottom edge with zero initial height.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratetix.player.view.player.MarqueePlayerView;
import com.wbez.app.R;

public class MediaBarRelativeLayout extends RelativeLayout {

    private MarqueePlayerView playerView;

    public MediaBarRelativeLayout(Context context) {
        super(context);
        initPlayerView();
    }

    public MediaBarRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayerView();
    }

    public MediaBarRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayerView();
    }

    public MarqueePlayerView getPlayerView() {
        return playerView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // move the last view above the player
        int numViews = getChildCount();
        // Skipped when the layout has no XML children; otherwise that child's params must be
        // RelativeLayout.LayoutParams for the cast to succeed.
        if (numViews > 0) {
            View lastView = getChildAt(numViews - 1);
            RelativeLayout.LayoutParams params =
                    (LayoutParams) lastView.getLayoutParams();
            params.addRule(RelativeLayout.ABOVE, R.id.mediaBarPlayerView);
            lastView.requestLayout();
        }

        // add the playerView at the bottom
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Added after the ABOVE rule is set, so the player itself is never the child that gets
        // moved.
        addView(playerView, params);
    }

    private void initPlayerView() {
        playerView = new MarqueePlayerView(getContext());
        playerView.setId(R.id.mediaBarPlayerView);
        playerView.setVisibleWithAnimation(false, false);
    }
}
