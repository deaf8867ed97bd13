/*
 * Compact player bar that shows the playing title in a marquee, a position and duration readout
 * and an equalizer, built on PlaybackPanelView. Visibility changes can run an expand or collapse
 * animation or switch directly between VISIBLE and GONE. Text and visibility setters look views up
 * by id on each call and ignore ids the layout lacks. setEqualizerActive needs the equalizer to be
 * present.
 */
package com.bratetix.player.view.player;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import animation.CollapseAnimation;
import animation.ExpandAnimation;

import com.bratetix.player.common.DateUtils;
import com.bratetix.player.view.MarqueeLayout;
import com.wbez.app.R;

public class MarqueePlayerView extends PlaybackPanelView {

    public MarqueePlayerView(Context context) {
        super(context);

        // Instances created in code span the parent's width and wrap their content height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
    }

    public void setVisible(boolean visible) {
        setVisibleWithAnimation(visible, true);
    }

    public void setVisibleWithAnimation(boolean visible, boolean animated) {
        if (animated) {
            Animation anim = visible ? new ExpandAnimation(this) : new CollapseAnimation(this);
            startAnimation(anim);
        } else {
            // Unanimated changes use GONE, so a hidden bar frees its space.
            setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.view_marquee_player, this);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_player));
    }

    private void applyTabletLayout() {
        boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
        if (isTablet) {
            // Only forces compact on; on phones the existing value stays.
            compact = true;
        }
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        // Called before super.initViews so the tablet value is in place before the base setup
        // runs.
        applyTabletLayout();

        super.initViews(context, attrs);
    }

    public void setTitle(String title) {
        setTextById(R.id.playingName, title);

        final MarqueeLayout marqueeLayout = (MarqueeLayout) findViewById(R.id.marqueeLayout);
        if (marqueeLayout != null) {
            // The marquee is stopped whenever the title changes.
            marqueeLayout.stopMarquee();
        }
    }

    public void setDuration(long duration) {
        setTextById(R.id.duration, DateUtils.formatTime(duration));
    }

    public void setPosition(long position) {
        setTextById(R.id.position, DateUtils.formatTime(position));
    }

    public void setDurationVisible(boolean visible) {
        setViewVisible(R.id.duration, visible);
    }

    public void setPositionVisible(boolean visible) {
        setViewVisible(R.id.position, visible);
    }

    public void setSlashVisible(boolean visible) {
        setViewVisible(R.id.slash, visible);
    }

    public void setEqualizerActive(boolean active) {
        final EqualizerView equalizer = (EqualizerView) findViewById(R.id.equalizer);
        if (active) {
            // There is no null check, so the layout must include R.id.equalizer. The flag only
            // takes effect on the equalizer's next timer tick.
            equalizer.startAnimating();
        } else {
            equalizer.stopAnimating();
        }
    }

    public void setPositionPlaying(boolean active) {
        final TextView positionView = (TextView) findViewById(R.id.position);
        if (positionView != null) {
            int colorId = active ? R.color.red : R.color.gray;
            positionView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    private void setViewVisible(@IdRes int id, boolean visible) {
        final View v = findViewById(id);
        if (v != null) {
            // INVISIBLE rather than GONE keeps the slot, so hiding the slash or one time label
            // does not shift the others.
            v.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    private void setTextById(@IdRes int id, String text) {
        // An id for a view that is not a TextView would throw ClassCastException.
        final TextView textView = (TextView) findViewById(id);
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    protected int getDefaultPauseResId() {
        // Fallback drawables, used when the layout attributes give no play or pause image.
        return R.drawable.pause_small;
    }

    @Override
    protected int getDefaultPlayResId() {
        return R.drawable.play_small;
    }
}
