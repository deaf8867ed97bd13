/*
 * Builds an expandable list row around a main layout whose hidden InfoPlayerView panel can be
 * opened and closed. initButton looks up the child views, and subclasses implement setupContent,
 * where ScheduleCardView calls setActions; its bit flags hide single player buttons and, with flag
 * 64, make the row and the up-down button toggle the panel. Toggling runs through setPlayerVisible
 * and applyPlayerVisible, which either animate the panel's height or switch its visibility at
 * once. Either way they keep the expanded flag in step, refresh the arrow icon and notify the
 * registered PlayerChangeListener. Measurement and layout are handed entirely to mainLayout.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import animation.CollapseAnimation;
import animation.ExpandAnimation;
import com.bratetix.player.view.player.InfoPlayerView;
import com.bratetix.player.view.player.PlayerChangeListener;
import com.bratetix.player.view.player.PlayerChangeSource;
import com.bratetix.player.view.player.PlayerControls;
import com.wbez.app.R;

/**
 * A self-contained layout that is displayed in list views with a title, icon, player control,
 * and selection indicator.
 */
public abstract class ExpandablePlayerCard extends TouchButtonLayout
        implements PlayerChangeSource {
    protected ViewGroup mainLayout;
    protected ImageView icon;
    protected TextView title;
    protected View line;
    protected View statusLine;
    protected RoundButton upDownButton;
    /**
     * Tracks whether the player panel is open. It is set directly on the immediate path, read back
     * from the panel's visibility when an animation ends, and flipped by togglePlayer.
     */
    protected boolean expanded;
    private TextView heading;
    private int iconState;
    /**
     * True from animation start to animation end; while it is set, animated requests in
     * applyPlayerVisible are ignored.
     */
    private boolean animating;
    private InfoPlayerView infoPlayer;
    /**
     * Bit mask last passed to setActions and tested by hasAction.
     */
    private int actions;
    private PlayerChangeListener playerChangeListener;
    /**
     * Both toggle listeners read this at click time, so setUpDownVisible can turn expansion on or
     * off after setActions has installed them.
     */
    private boolean upDownVisible;

    public ExpandablePlayerCard(Context context) {
        super(context);
    }

    /**
     * Resolves child views by id after the superclass setup. Views absent from the inflated layout
     * stay null, which is why most setters below check for null first. The player panel starts
     * GONE and the card starts collapsed.
     */
    @Override
    protected void initButton(Context context, AttributeSet attrs) {
        super.initButton(context, attrs);

        mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        upDownButton = (RoundButton) findViewById(R.id.upDown);
        icon = (ImageView) findViewById(R.id.icon);
        statusLine = findViewById(R.id.statusLine);
        line = findViewById(R.id.line);
        heading = (TextView) findViewById(R.id.heading);
        title = (TextView) findViewById(R.id.title);
        infoPlayer = (InfoPlayerView) findViewById(R.id.infoPlayer);
        setViewVisibility(infoPlayer, GONE);
        expanded = false;
    }

    /**
     * Implement this method in your child class to setup the UI with the appropriate state.
     */
    protected abstract void setupContent();

    /**
     * Measures the main layout and uses its size as this view's measured dimension.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The card takes exactly the main layout's measured size for the same specs; onLayout then
        // stretches mainLayout over the whole card.
        mainLayout.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mainLayout.getMeasuredWidth(), mainLayout.getMeasuredHeight());
    }

    /**
     * Always animated; call applyPlayerVisible with false for an immediate change.
     */
    public void setPlayerVisible(boolean visible) {
        applyPlayerVisible(visible, true);
    }

    @Override
    public void setOnPlayerChangeListener(PlayerChangeListener listener) {
        this.playerChangeListener = listener;
    }

    /**
     * Enable up-down button and title click on entire row for view expansion.
     */
    public void setUpDownVisible(boolean enabled) {
        upDownVisible = enabled;
    }

    public PlayerControls getExpandingButtonView() {
        return infoPlayer;
    }

    /**
     * Shows or hides the player panel, animated or at once, and keeps the arrow, the expanded flag
     * and the listener in step.
     */
    public void applyPlayerVisible(boolean visible, boolean animate) {
        boolean wasVisible = isViewVisible(this.infoPlayer);
        // Does nothing when the panel already has the requested visibility, so repeated calls fire
        // no listener and start no animation.
        if (wasVisible == visible) {
            return;
        }

        // An animated request made while an animation is running matches neither branch and is
        // dropped.
        if (animate && !animating) {
            if (playerChangeListener != null) {
                // wasVisible differs from visible at this point, so the negated current visibility
                // equals the target. The listener therefore hears the state the panel is moving
                // to, before the animation starts.
                playerChangeListener.onPlayerChanged(infoPlayer, animate, !isViewVisible(this.infoPlayer));
            }

            Animation heightAnimation;

            if (visible) {
                heightAnimation = new ExpandAnimation(infoPlayer);
            } else {
                heightAnimation = new CollapseAnimation(infoPlayer);
            }
            heightAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    // Read back from the panel rather than taken from visible, so the flag matches
                    // whatever state the animation left.
                    expanded = isViewVisible(infoPlayer);

                    if (upDownButton != null) {
                        upDownButton.setImageResource(expanded ? R.drawable.icon_up_arrow : R.drawable.icon_down_arrow);
                        // Re-enables the button that the up-down click listener disabled before
                        // toggling.
                        upDownButton.setEnabled(true);
                        upDownButton.startDimAnimation(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The height animation is started on the card itself, with the panel handed to the
            // Expand or Collapse animation.
            startAnimation(heightAnimation);
        } else {
            // Immediate path: visibility, buttons, arrow and listener are all updated in one step.
            // Here the listener receives the panel's new visibility.
            if (!animate) {
                expanded = visible;

                infoPlayer.setVisibility(visible ? View.VISIBLE : View.GONE);
                infoPlayer.setButtonsVisible(visible ? View.VISIBLE : View.INVISIBLE);

                if (upDownButton != null) {
                    upDownButton.setImageResource(visible ? R.drawable.icon_up_arrow : R.drawable.icon_down_arrow);
                    upDownButton.setEnabled(true);
                    upDownButton.startDimAnimation(true);
                }

                if (playerChangeListener != null) {
                    playerChangeListener.onPlayerChanged(infoPlayer, false, isViewVisible(this.infoPlayer));
                }
            }

        }
    }

    public int getIconState() {
        return iconState;
    }

    /**
     * States 1 to 4 each select a drawable through setIcon, which also makes the icon visible. Any
     * other value, such as 0, hides the icon with INVISIBLE, so it keeps its space. The state is
     * stored even when there is no icon view.
     */
    public void setIconState(int iconState) {
        this.iconState = iconState;
        if (icon != null) {
            switch (iconState) {
                case 1:
                    setIcon(R.drawable.icon_progress_none);
                    break;
                case 2:
                    setIcon(R.drawable.icon_progress_half);
                    break;
                case 3:
                    setIcon(R.drawable.icon_progress_full);
                    break;
                case 4:
                    setIcon(R.drawable.icon_download_error);
                    break;
                default:
                    icon.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    public void setPlayButtonVisibility(int visibility) {
        if(infoPlayer != null) {
            infoPlayer.setPlayButtonVisibility(visibility);
        }
    }

    public void setPlayButtonListener(OnClickListener listener) {
        if (infoPlayer != null) {
            infoPlayer.setPlayListener(listener);
        }
    }

    public void setDownloadButtonListener(OnClickListener listener) {
        if (infoPlayer != null) {
            infoPlayer.setDownloadButtonListener(listener);
        }
    }

    public void setAddButtonListener(OnClickListener listener) {
        if (infoPlayer != null) {
            infoPlayer.setAddButtonListener(listener);
        }
    }

    public void setMoreButtonListener(OnClickListener listener) {
        if (infoPlayer != null) {
            infoPlayer.setMoreButtonListener(listener);
        }
    }

    public void setCallButtonListener(OnClickListener listener) {
        if(infoPlayer != null) {
            infoPlayer.setCallButtonListener(listener);
        }
    }

    public void setHeadingText(String text) {
        if (heading != null) {
            heading.setText(text);
        }
    }

    public void setTitleText(String text) {
        if (title != null) {
            title.setText(text);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mainLayout.layout(0, 0, r - l, b - t);
    }

    /**
     * Applies the given action flags to the player buttons and the expand controls.
     */
    protected void setActions(int actions) {
        // Each flag is tested separately. Flags 1 to 32 each hide one player button, and nothing
        // here undoes a flag applied by an earlier call. Example: ScheduleCardView passes 73 = 64
        // + 8 + 1, which hides the play and more buttons and enables expansion.
        this.actions = actions;
        if (infoPlayer != null) {
            if (hasAction(1)) {
                infoPlayer.setPlayButtonVisibility(View.GONE);
            }
            if (hasAction(2)) {
                infoPlayer.setAddButtonVisibility(View.INVISIBLE, true);
            }
            if (hasAction(4)) {
                infoPlayer.setShareButtonVisibility(View.INVISIBLE, true);
            }
            if (hasAction(8)) {
                infoPlayer.setMoreButtonVisibility(View.INVISIBLE, true);
            }
            if (hasAction(16)) {
                infoPlayer.setDownloadButtonVisibility(View.INVISIBLE, true);
            }
            if(hasAction(32)) {
                infoPlayer.setCallButtonVisibility(View.INVISIBLE, true);
            }
        }

        // Flag 64 enables expansion; without it the panel and the up-down button are hidden.
        if (hasAction(64)) {
            // When flag 128 is set, the whole-row click is not installed, and only the up-down
            // button toggles the panel.
            if (!hasAction(128) && title != null) {
                mainLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(upDownVisible) {
                            togglePlayer();
                        }
                    }
                });
            }
            if (upDownButton != null) {
                upDownButton.setImageResource(R.drawable.icon_down_arrow);
                upDownButton.setEnabled(true);
                upDownButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!upDownVisible)
                            return;

                        // Stays disabled until applyPlayerVisible re-enables it, so repeated taps
                        // are ignored while the toggle runs.
                        upDownButton.setEnabled(false);

                        togglePlayer();
                    }
                });
            }

            if (statusLine != null) {
                statusLine.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        } else {
            setViewVisibility(infoPlayer, GONE);
            setViewVisibility(upDownButton, GONE);
        }
    }

    protected void setIcon(@DrawableRes int resId) {
        if (icon != null) {
            icon.setImageResource(resId);
            icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Display border indicating that the item is selected.
     */
    protected void setItemSelected(boolean selected) {
        // INVISIBLE keeps the status line's space, so the row does not shift when selection
        // changes.
        setViewVisibility(statusLine, selected ? VISIBLE : INVISIBLE);
    }

    protected void setViewVisibility(View v, int visibility) {
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    /**
     * A null view counts as not visible.
     */
    protected boolean isViewVisible(View v) {
        return v != null && v.getVisibility() == VISIBLE;
    }

    /**
     * True only when every bit of the argument is set in actions. With 73, for example,
     * hasAction(8) is true and hasAction(2) is false.
     */
    protected boolean hasAction(int action) {
        return (actions & action) == action;
    }

    /**
     * Requests the opposite of the expanded flag, always animated.
     */
    private void togglePlayer() {
        setPlayerVisible(!expanded);
    }

    public void setSwipeDeleteVisible(boolean visible, OnClickListener deleteListener, OnClickListener undoListener) {
        View swipeToDelete = getSwipeToDelete();
        if (visible) {
            getSwipeToDelete().setVisibility(VISIBLE);
            swipeToDelete.findViewById(R.id.txt_delete).setOnClickListener(deleteListener);
            swipeToDelete.findViewById(R.id.txt_undo).setOnClickListener(undoListener);
        } else {
            getSwipeToDelete().setVisibility(GONE);
        }
        invalidate();
    }

    protected View getSwipeToDelete() {
        return null;
    }

}
