/*
 * Player panel whose content lives in mainLayout, with a collapsible hideShowView section and a
 * set of round action buttons. A subclass must call initViews after its layout exists, because
 * measuring and every toggle path use the views found there. A click on the toggle calls expand or
 * collapse, which set animating, ask hideShowView to change with hideShowListener and notify the
 * PlayerChangeListener. The listener lays out the content again on each height step, and on the
 * final step finishAnimation records the new expanded state. The button visibility helpers leave
 * GONE buttons alone unless forced.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;

import com.bratetix.player.view.player.PlayerChangeListener;
import com.bratetix.player.view.player.PlayerChangeSource;
import com.bratetix.player.view.player.PlayerControls;
import com.wbez.app.R;

public abstract class ExpandablePlayerView extends TouchButtonLayout implements PlayerControls,
    PlayerChangeSource
{
    private ViewGroup contentLayout;
    private ViewGroup playerContainer;
    private RoundButton upDownButton;
    private ExpandableView hideShowView;
    private PlayerChangeListener playerChangeListener;
    private PlayButton playButton;
    /**
     * animating stays true from expand or collapse until finishAnimation runs. expanded changes
     * only in setButtonsShown.
     */
    private boolean animating;
    private boolean expanded;
    private boolean expandable;
    private View busyView;
    private View expandToggle;
    private CardActions playAllButton;

    private ExpandableView.ExpandableListener hideShowListener = new ExpandableView.ExpandableListener()
    {
        @Override
        public void onVisibilityChanged(int visibility)
        {
            setButtonsVisible(visibility);
        }

        @Override
        public void onHeightChanged(boolean preview, int currentHeight)
        {
            // Height changes outside an expand or collapse started here are ignored. Measuring
            // with an unspecified height lets the content take the height the section has reached
            // in this frame.
            if (animating)
            {
                // keep the main layout sized to the view while animating
                contentLayout.measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                contentLayout.layout(0, 0, getWidth(), getMeasuredHeight());

                // Animation frames arrive with preview true; the final height of an expand or
                // a collapse arrives with false and ends the animation.
                if (!preview)
                {
                    finishAnimation();
                }
            }
        }
    };

    public ExpandablePlayerView(Context context)
    {
        super(context);
    }

    protected void initViews(boolean expandable)
    {
        this.expandable = expandable;

        contentLayout = (ViewGroup) findViewById(R.id.mainLayout);

        upDownButton = (RoundButton) findViewById(R.id.upDown);
        hideShowView = (ExpandableView) findViewById(R.id.hideShowView);

        // hideShowView is initially collapsed
        hideShowView.setVisibility(View.GONE);

        if (expandable)
        {
            expandToggle = findViewById(R.id.clickToExpandCollapse);
            if (expandToggle == null)
            {
                // the layout has no separate toggle View, so the upDownButton
                // is used as the clickable View instead
                expandToggle = upDownButton;
            }

            // The section starts collapsed, so the arrow points down.
            upDownButton.setImageResource(R.drawable.icon_down_arrow);

            expandToggle.setEnabled(true);
            expandToggle.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The toggle is disabled before toggling so that taps during the animation are
                    // dropped. setButtonsShown enables it again.
                    expandToggle.setEnabled(false);
                    toggleExpand(true);
                }
            });

            // playerContainer, busyView and playButton are looked up only here. In a
            // non-expandable view they stay null, and the null checks in setPlayButtonState,
            // setPlayListener and setPlayButtonVisibility make those calls do nothing.
            playerContainer = (ViewGroup) findViewById(R.id.playerContainer);
            busyView = playerContainer.findViewById(R.id.busy);
            playButton = (PlayButton) playerContainer.findViewById(R.id.playButton);
        }
        else
        {
            upDownButton.setVisibility(GONE);
        }
    }

    @Override
    public void setOnPlayerChangeListener(PlayerChangeListener listener)
    {
        this.playerChangeListener = listener;
    }

    public void setShowHide(boolean show)
    {
        // This jumps straight to the given state with no animating flag and no listener callback.
        // The expanded flag is updated first so that a later toggle goes the right way.
        setButtonsShown(show);
        hideShowView.setExpanded(show);
        // On hide this passes INVISIBLE, not GONE. setButtonsVisible then turns that into GONE for
        // the player container only.
        setButtonsVisible(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void toggleExpand(boolean useAnimation)
    {
        if (expanded)
        {
            collapse(useAnimation);
        } else
        {
            expand(useAnimation);
        }
    }

    protected void expand(boolean useAnimation)
    {
        // Ignored while already expanded or while any animation runs. useAnimation is only
        // forwarded to the listener; hideShowView.expand is called the same way either way.
        if (!expanded && !animating)
        {
            animating = true;

            hideShowView.expand(hideShowListener);

            if (playerChangeListener != null)
            {
                playerChangeListener.onPlayerChanged(this /*source*/, useAnimation, true /*expanded*/);
            }
        }
    }

    protected void collapse(boolean useAnimation)
    {
        // This mirrors expand: it is ignored unless the panel is expanded and idle.
        if (expanded && !animating)
        {
            animating = true;

            hideShowView.collapse(hideShowListener);

            if (playerChangeListener != null)
            {
                playerChangeListener.onPlayerChanged(this /*source*/, useAnimation, false /*expanded*/);
            }
        }
    }

    private void setButtonsShown(boolean expanded)
    {
        // This is the only place expanded is written, and the arrow icon is set to match it.
        this.expanded = expanded;

        if (this.expanded)
        {
            upDownButton.setImageResource(R.drawable.icon_up_arrow);
        } else
        {
            upDownButton.setImageResource(R.drawable.icon_down_arrow);
        }

        if (expandToggle != null)
        {
            // ensure button is enabled; it is disabled briefly when clicked
            // (see onClick() above)
            expandToggle.setEnabled(true);
        }
    }

    private void finishAnimation()
    {
        if (animating)
        {
            animating = false;

            // The new state is read from hideShowView's visibility, with VISIBLE meaning expanded,
            // rather than from which call started the animation.
            setButtonsShown(hideShowView.getVisibility() == View.VISIBLE);
            upDownButton.startDimAnimation(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // This view takes exactly the size that contentLayout measures to under the parent's
        // specs.
        contentLayout.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // contentLayout fills this view from its top-left corner.
        contentLayout.layout(0, 0, right - left, bottom - top);
    }

    @Override
    public void setPlayButtonState(boolean playing)
    {
        if (playButton != null)
        {
            playButton.updateImage(playing);
        }
    }

    /**
     * Created lazily and cached, so every caller shares one instance. Playing: busy hidden, pause
     * icon shown. Buffering: busy spinner shown.
     */
    public CardActions getPlayAllButton()
    {
        if (playAllButton == null)
        {
            // The adapter drives busyView and playButton from the player container. reset hides
            // the spinner and restores the play icon.
            playAllButton = new CardActions()
            {
                @Override
                public void showPlaying()
                {
                    busyView.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.pause_medium);
                }

                @Override
                public void showBuffering()
                {
                    busyView.setVisibility(View.VISIBLE);
                }

                @Override
                public void reset()
                {
                    busyView.setVisibility(View.GONE);
                    playButton.setImageResource(R.drawable.play_medium);
                }

                @Override
                public void setOnClickListener(View.OnClickListener listener)
                {
                    playButton.setOnClickListener(listener);
                }
            };
        }
        return playAllButton;
    }

    @Override
    public DownloadButton getDownloadButton()
    {
        return (DownloadButton) findViewById(R.id.downloadButton);
    }

    @Override
    public void setBusy(boolean busy)
    {
        busyView.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setButtonsVisible(int visibility)
    {
        // The player container goes GONE instead of INVISIBLE so that it frees its space. The
        // other buttons take the value as given, but only if they are not already GONE.
        setPlayButtonVisibility(visibility == View.INVISIBLE
            ? View.GONE
            : visibility);

        setAddButtonVisibility(visibility, false /*force*/);
        setShareButtonVisibility(visibility, false /*force*/);
        setDownloadButtonVisibility(visibility, false /*force*/);
        setMoreButtonVisibility(visibility, false /*force*/);
    }

    public void setPlayButtonVisibility(int visibility)
    {
        if (playerContainer != null)
        {
            playerContainer.setVisibility(visibility);
        }
    }

    public void setAddButtonVisibility(int visibility, boolean forceVisibility)
    {
        setButtonVisibility(R.id.addButton, visibility, forceVisibility);
    }

    @Override
    public void setMoreButtonVisibility(int visibility, boolean forceVisibility)
    {
        setButtonVisibility(R.id.moreButton, visibility, forceVisibility);
    }

    public void setShareButtonVisibility(int visibility, boolean forceVisibility)
    {
        setButtonVisibility(R.id.shareButton, visibility, forceVisibility);
    }

    public void setToggleButtonVisibility(int visibility, boolean forceVisibility)
    {
        setButtonVisibility(R.id.upDown, visibility, forceVisibility);
    }

    @Override
    public void setPlayListener(View.OnClickListener listener)
    {
        if (playButton != null)
        {
            playButton.setOnClickListener(listener);
        }
    }

    public void setDownloadButtonVisibility(int visibility, boolean forceVisibility)
    {
        setButtonVisibility(R.id.downloadButton, visibility, forceVisibility);
    }

    @Override
    public RoundButton getAddButton()
    {
        return (RoundButton) findViewById(R.id.addButton);
    }

    @Override
    public void setShareButtonListener(View.OnClickListener listener)
    {
        setButtonClickListener(R.id.shareButton, listener);
    }

    @Override
    public void setMoreButtonListener(View.OnClickListener listener)
    {
        setButtonClickListener(R.id.moreButton, listener);
    }

    private void setButtonClickListener(@IdRes int buttonId, View.OnClickListener listener)
    {
        // Buttons absent from the layout are skipped.
        RoundButton button = (RoundButton) findViewById(buttonId);
        if (button != null)
        {
            button.setOnClickListener(listener);
        }
    }

    private void setButtonVisibility(@IdRes int buttonId, int visibility, boolean forceVisibility)
    {
        RoundButton button = (RoundButton) findViewById(buttonId);
        if (button != null)
        {
            // Without force, a GONE button stays GONE. Example: with addButton GONE,
            // setButtonsVisible(VISIBLE) leaves it GONE, while setAddButtonVisibility(VISIBLE,
            // true) shows it. Buttons missing from the layout are skipped.
            if (forceVisibility || button.getVisibility() != View.GONE)
            {
                button.setVisibility(visibility);
            }
        }
    }

    public PlayerControls getExpandingButtonView()
    {
        // The panel itself implements PlayerControls, so it serves as its own control view.
        return this;
    }
}
