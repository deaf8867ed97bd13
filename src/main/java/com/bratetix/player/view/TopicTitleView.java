/*
 * Header for a topic page: a white relative layout with a title, an icon loaded by guid, add and
 * share buttons, and a play-all control that is looked up when requested.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wbez.app.R;

public class TopicTitleView extends RelativeLayout {

    private TextView title;
    private CpmImageView icon;
    private RoundButton addButton;
    private RoundButton shareButton;

    public TopicTitleView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(context.getResources().getColor(android.R.color.white));
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaches the inflated layout to this view, so the lookups below find its children.
        LayoutInflater.from(context).inflate(R.layout.topic_title, this, true);
        addButton = (RoundButton) findViewById(R.id.addButton);
        addButton.setVisibility(VISIBLE);
        RelativeLayout iconContainer = (RelativeLayout) findViewById(R.id.iconContainer);

        title = (TextView) findViewById(R.id.title);
        icon = (CpmImageView) findViewById(R.id.icon);
        // The icon container is made visible only on tablets, as set by the is_tablet resource;
        // elsewhere it keeps the visibility set in the layout.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            iconContainer.setVisibility(View.VISIBLE);
        }
        shareButton = (RoundButton) findViewById(R.id.shareButton);
    }

    public void setTitle(String titleText) {
        title.setText(titleText);
    }

    public RoundButton getAddButton() {
        return addButton;
    }

    public void setShareOnClickListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setImageGuid(String imageGuid) {
        // The size is read on each call and used for both dimensions, which gives a square image.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.podcastBigIconSize);
        icon.loadImage(imageGuid, iconSize, iconSize);
    }

    public CardActions getPlayAllButton() {
        // Looked up on every call instead of being cached in a field.
        return (CardActions) findViewById(R.id.playAllButton);
    }

}
