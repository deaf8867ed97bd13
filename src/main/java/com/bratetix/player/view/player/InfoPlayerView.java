/*
 * Player strip with a play area, a busy indicator and optional round action buttons for download,
 * add, share, more and call, all found by id in the inflated layout. It implements PlayerControls
 * on top of the shared play button from BasePlayerView. Button listeners and visibility go through
 * two helpers that skip ids the layout lacks. Visibility changes leave buttons that are already
 * GONE alone unless the caller passes ignoreGone.
 */
package com.bratetix.player.view.player;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bratetix.player.view.DownloadButton;
import com.bratetix.player.view.RoundButton;
import com.wbez.app.R;

public class InfoPlayerView extends BasePlayerView implements PlayerControls {

    private View busyView;
    private ViewGroup playerContainer;

    public InfoPlayerView(Context context) {
        super(context);

        // Only an instance created in code gets full width and content height here; inflated views
        // take their size from layout XML.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
    }

    public InfoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public InfoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setBusy(boolean buffering) {
        // busyView is set in initViews, so this assumes the layout holds R.id.busy.
        busyView.setVisibility(buffering ? VISIBLE : GONE);
    }

    // Public

    public void setPlayButtonVisibility(int visibility) {
        playerContainer.setVisibility(visibility);
    }

    public void setDownloadButtonListener(View.OnClickListener listener) {
        setButtonListener(R.id.downloadButton, listener);
    }

    public void setDownloadButtonVisibility(int visibility, boolean ignoreGone) {
        setButtonVisibility(R.id.downloadButton, visibility, ignoreGone);

    }



    public void setAddButtonListener(View.OnClickListener listener) {
        setButtonListener(R.id.addButton, listener);
    }

    public void setAddButtonVisibility(int visibility, boolean ignoreGone) {
        setButtonVisibility(R.id.addButton, visibility, ignoreGone);
    }

    @Override
    public void setShareButtonListener(View.OnClickListener listener) {
        setButtonListener(R.id.shareButton, listener);
    }

    public void setShareButtonVisibility(int visibility, boolean ignoreGone) {
        setButtonVisibility(R.id.shareButton, visibility, ignoreGone);
    }

    @Override
    public void setMoreButtonListener(View.OnClickListener listener) {
        setButtonListener(R.id.moreButton, listener);
    }

    @Override
    public void setMoreButtonVisibility(int visibility, boolean ignoreGone) {
        setButtonVisibility(R.id.moreButton, visibility, ignoreGone);
    }

    public void setCallButtonListener(View.OnClickListener listener) {
        setButtonListener(R.id.callButton, listener);
    }

    public void setCallButtonVisibility(int visibility, boolean ignoreGone) {
        setButtonVisibility(R.id.callButton, visibility, ignoreGone);
    }

    @Override
    public void setButtonsVisible(int visibility) {
        // INVISIBLE is turned into GONE for the play area only, so that area gives up its space
        // while the other buttons keep theirs. Passing ignoreGone false leaves hidden buttons
        // hidden, and the more button is not touched here.
        setPlayButtonVisibility(visibility ==  View.INVISIBLE ? View.GONE : visibility);
        setAddButtonVisibility(visibility, false);
        setShareButtonVisibility(visibility, false);
        setDownloadButtonVisibility(visibility, false);
        setCallButtonVisibility(visibility, false);
    }

    // Base player

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.view_info_player, this);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.smallerMargin));
    }

    @Override
    protected void initViews(Context context, AttributeSet attrs) {
        super.initViews(context, attrs);

        // These fields have no initializer, so the values assigned here, during the base
        // constructor, survive the subclass's own field setup.
        busyView = findViewById(R.id.busy);
        playerContainer = (ViewGroup) findViewById(R.id.playerContainer);
    }

    // Private

    private void setButtonListener(@IdRes int id, View.OnClickListener listener) {
        // A missing id is ignored, but an id naming a view that is not a RoundButton would throw
        // ClassCastException.
        RoundButton button = (RoundButton) findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    private void setButtonVisibility(@IdRes int id, int visibility, boolean ignoreGone) {
        RoundButton button = (RoundButton) findViewById(id);
        // Example: a GONE add button stays GONE when setAddButtonVisibility(VISIBLE, false) runs,
        // but it shows when ignoreGone is true. A VISIBLE or INVISIBLE button takes the new value
        // either way.
        if (button != null && (ignoreGone || button.getVisibility() != View.GONE)) {
            button.setVisibility(visibility);
        }
    }

    @Override
    public RoundButton getAddButton() {
        // Looked up on each call, so it returns null if the layout has no add button.
        return (RoundButton) findViewById(R.id.addButton);
    }

    @Override
    public DownloadButton getDownloadButton() {
        return (DownloadButton) findViewById(R.id.downloadButton);
    }

    // Implementation

    @Override
    protected int getDefaultPauseResId() {
        return R.drawable.pause_small;
    }

    @Override
    protected int getDefaultPlayResId() {
        return R.drawable.play_small;
    }

}
