/*
 * Header block for a show page: a white vertical layout holding a description, a square icon, and
 * add, share and play-all buttons. Callers fill it through the setters and getters, and call reset
 * before reusing it for another show.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import binding.HtmlUtils;

import com.wbez.app.R;

public class ShowTitleView extends LinearLayout {

    private TextView description;
    private CpmImageView icon;
    private RoundButton addButton;
    private RoundButton shareButton;
    private CardActions playAllButton;
    private int iconSize;

    public ShowTitleView(Context context) {
        super(context);
        initViews(context);
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setDescription(String descriptionText) {
        description.setText(HtmlUtils.fromHtml(HtmlUtils.stripMarkup(descriptionText)));
    }

    public void setIconImage(String iconGuid) {
        // The icon is requested at the same width and height, read once from podcastBigIconSize in
        // initViews.
        icon.loadImage(iconGuid, iconSize, iconSize);
    }

    public RoundButton getAddButton() {
        return addButton;
    }

    public void setShareButtonListener(View.OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    /**
     * Returns every child to its empty state, drops the click listeners and puts the default add
     * image back, so a reused view shows nothing from the previous show.
     */
    public void reset() {
        description.setText(null);
        icon.setImageDrawable(null);
        addButton.setOnClickListener(null);
        addButton.setImageResource(R.drawable.add);
        shareButton.setOnClickListener(null);
        playAllButton.setOnClickListener(null);
        playAllButton.reset();
    }

    private void initViews(Context context) {
        // Inflation must come first, because every lookup below reads children of the inflated
        // layout.
        inflate(context, R.layout.view_show_title, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        iconSize = getResources().getDimensionPixelSize(R.dimen.podcastBigIconSize);
        description = (TextView) findViewById(R.id.description);
        icon = (CpmImageView) findViewById(R.id.icon);
        addButton = (RoundButton) findViewById(R.id.addButton);
        shareButton = (RoundButton) findViewById(R.id.shareButton);
        playAllButton = (CardActions) findViewById(R.id.playAllButton);

        // Both buttons are made visible here, whatever the layout declares.
        addButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(VISIBLE);
    }

    public CardActions getPlayAllButton() {
        return playAllButton;
    }
}
