/*
 * List row for a show, built on ExpandablePlayerView, with an optional header, icon, title,
 * teaser, topic, new-item count and a status line that marks selection. The constructor flags
 * decide which controls remain: hideControls blanks the player buttons, and addEnabled replaces
 * the status line with a dedicated add button. Setting the status line to GONE also acts as a
 * switch that stops setSelected from showing it.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wbez.app.R;

public class ShowView extends ExpandablePlayerView {

    private CpmImageView icon;
    private TextView newIcon;
    private TextView headerTitle;
    private TextView title;
    private TextView subTitle;
    private TextView topicName;
    private View header;
    private View line;
    private View statusLine;
    private RoundButton showViewAddButton;
    private boolean addEnabled;

    public ShowView(Context context, boolean hideControls, boolean addEnabled) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Stored before initViews runs, because initViews reads it to decide whether to wire up
        // showViewAddButton.
        this.addEnabled = addEnabled;
        initViews(hideControls);
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.view_show, this);
    }

    @Override
    protected void initViews(boolean hideControls) {
        super.initViews(hideControls);

        // The download button is hidden in every case.
        findViewById(R.id.downloadButton).setVisibility(View.GONE);

        // INVISIBLE keeps each control's space in the row so the text does not shift; only the
        // status line is removed with GONE.
        if (hideControls) {
            setPlayButtonVisibility(INVISIBLE);
            setAddButtonVisibility(INVISIBLE, true);
            setShareButtonVisibility(INVISIBLE, true);
            setToggleButtonVisibility(INVISIBLE, true);
            findViewById(R.id.statusLine).setVisibility(GONE);
        }

        header = findViewById(R.id.header);
        headerTitle = (TextView) findViewById(R.id.headerTitle);
        line = findViewById(R.id.line);
        title = (TextView) findViewById(R.id.title);
        subTitle = (TextView) findViewById(R.id.subTitle);
        topicName = (TextView) findViewById(R.id.topicName);
        newIcon = (TextView) findViewById(R.id.newIcon);
        icon = (CpmImageView) findViewById(R.id.icon);
        statusLine = findViewById(R.id.statusLine);
        // Without addEnabled, showViewAddButton stays null and getShowViewAddButton returns null.
        if (addEnabled) {
            showViewAddButton = (RoundButton) findViewById(R.id.showViewAddButton);
            showViewAddButton.setVisibility(VISIBLE);
            // Hiding the status line with GONE also turns off its selection display in
            // setSelected.
            statusLine.setVisibility(GONE);
        }
    }

    public void setIsNarrow(boolean isNarrow) {
        // Narrow mode removes the whole text container and leaves the rest of the row in place.
        findViewById(R.id.textContainer).setVisibility(isNarrow ? GONE : VISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        // view can disable display of statusLine
        if (statusLine.getVisibility() != GONE) {
            // Selected shows the line. Unselected makes it INVISIBLE rather than GONE, so the
            // check above still passes on later calls.
            if (selected) {
                statusLine.setVisibility(VISIBLE);
            } else {
                statusLine.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Null hides the header; an empty string still shows it, with no text.
     */
    public void setHeader(@Nullable String headerText) {
        if (headerText != null) {
            headerTitle.setText(headerText);
            header.setVisibility(VISIBLE);
        } else {
            header.setVisibility(GONE);
        }
    }

    public void setImageGuid(String imageGuid) {
        icon.setImageGuid(imageGuid);
    }

    public void setTitle(CharSequence titleText) {
        title.setText(titleText);
    }

    public void setTopicName(CharSequence topicNameText) {
        // Null or empty text hides the topic label instead of leaving a blank line.
        if (!TextUtils.isEmpty(topicNameText)) {
            topicName.setText(topicNameText);
            topicName.setVisibility(VISIBLE);
        } else {
            topicName.setVisibility(GONE);
        }
    }

    public void setTeaser(CharSequence subTitleText) {
        subTitle.setText(subTitleText);
    }

    public void setNumberNew(int numberOfNew) {
        // A zero or negative count hides the badge; a count of 3 shows the numberOfNew string
        // formatted with 3.
        if (numberOfNew > 0) {
            newIcon.setVisibility(View.VISIBLE);
            newIcon.setText(getResources().getString(R.string.numberOfNew, numberOfNew));
        } else {
            newIcon.setVisibility(View.GONE);
        }
    }

    public void hideTeaser() {
        subTitle.setVisibility(View.GONE);
    }

    public RoundButton getShowViewAddButton() {
        return showViewAddButton;
    }

}
