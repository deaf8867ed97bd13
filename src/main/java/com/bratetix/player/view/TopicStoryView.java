package com.bratetix.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wbez.app.R;

public class TopicStoryView extends ExpandablePlayerCard {

    private TextView showTitleView;
    private TextView titleView;
    private TextView dateTimeView;
    /**
     * A copy kept in this class, because setupContent is run before this class's own fields exist.
     */
    private boolean upDownVisible;


    public TopicStoryView(Context context, boolean upDownVisible) {
        super(context);
        setUpDownVisible(upDownVisible);
        this.upDownVisible = upDownVisible;
        // Run again here. Before this point upDownVisible was still false, so the base
        // constructor's call set the smaller action set.
        setupContent();
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.topic_story_item_view, this);
    }

    @Override
    protected void initButton(Context context, AttributeSet attrs) {
        super.initButton(context, attrs);
        showTitleView = (TextView) findViewById(R.id.showTitle);
        titleView = (TextView) findViewById(R.id.title);
        dateTimeView = (TextView) findViewById(R.id.storyDateTime);
    }


    @Override
    protected void setupContent() {
        if(upDownVisible)
        {
            // The two values are passed to setActions and select the action set with or without
            // the up/down actions.
            setActions(95);
        }
        else
        {
            setActions(31);
        }
    }

    /**
     * sets the titles
     * @param title story title
     * @param showTitle show name
     */
    public void setTitles(String title, String showTitle) {
        if (TextUtils.isEmpty(showTitle)) {
            showTitleView.setVisibility(GONE);
        } else {
            showTitleView.setText(showTitle);
            showTitleView.setVisibility(VISIBLE);
        }
        titleView.setText(title);
        // Also sent to the base card, which uses it apart from the text views above.
        setHeadingText(showTitle);
        setTitleText(title);
    }

    /**
     * Sets the date and duration text.
     */
    public void setDateDuration(String dateAndTime) {
        dateTimeView.setText(dateAndTime);
    }

}
