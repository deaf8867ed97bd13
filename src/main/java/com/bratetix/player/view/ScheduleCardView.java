/*
 * Specializes the expandable card for a schedule row. It inflates its own layout, looks up the
 * time, day, live and image views, and in setupContent enables expansion while hiding the play and
 * more buttons. Callers then set the time, live status and image. They drive the play button
 * through scheduleHidePlayButton, which may post a task that hides the button later.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wbez.app.R;

import java.util.GregorianCalendar;
import java.util.Locale;

public class ScheduleCardView extends ExpandablePlayerCard {
    private ViewGroup timeBox;
    private ViewGroup liveOnAir;
    private TextView dayOfWeek;
    private TextView time;
    private TextView subTime;

    private CpmImageView radioImage;

    /**
     * Posted and cancelled only by scheduleHidePlayButton. It hides the button with INVISIBLE, so
     * the button keeps its space.
     */
    private Runnable hidePlayButtonTask = new Runnable() {
        @Override
        public void run() {
            setPlayButtonVisibility(INVISIBLE);
        }
    };

    public ScheduleCardView(Context context) {
        super(context);
        setupContent();
    }

    @Override
    protected void inflateLayout(Context context) {
        inflate(context, R.layout.schedule_view, this);
    }

    @Override
    protected void initButton(Context context, AttributeSet attrs) {
        super.initButton(context, attrs);
        timeBox = (ViewGroup) findViewById(R.id.timeBox);
        liveOnAir = (ViewGroup) findViewById(R.id.liveOnAir);
        dayOfWeek = (TextView) findViewById(R.id.dayOfWeek);
        time = (TextView) findViewById(R.id.time);
        subTime = (TextView) findViewById(R.id.subTime);
        radioImage = (CpmImageView) findViewById(R.id.radioImage);
    }

    @Override
    protected void setupContent() {
        // 73 = 64 + 8 + 1: expansion on, play and more buttons hidden. The play button is then
        // also set to GONE.
        setActions(73);
        setPlayButtonVisibility(GONE);
    }

    /**
     * Explicitly indicate live on air status.
     */
    public void setIsLive(boolean live) {
        // The live label and the time box are never shown together.
        liveOnAir.setVisibility(live ? VISIBLE : GONE);
        timeBox.setVisibility(live ? GONE : VISIBLE);
    }

    public void setDisplayTime(GregorianCalendar scheduleTime, boolean displayDay) {
        time.setText(DateFormat.format("h:mm", scheduleTime));
        subTime.setText(DateFormat.format("aa/CT", scheduleTime));
        dayOfWeek.setVisibility(displayDay ? VISIBLE : GONE);
        // The divider line shows only when the day label is hidden.
        line.setVisibility(displayDay ? GONE : VISIBLE);
        if(displayDay) {
            // The day name follows the default locale and is upper-cased, for example MONDAY in
            // English.
            dayOfWeek.setText(scheduleTime.getDisplayName(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.LONG, Locale.getDefault()).toUpperCase());
        }
    }

    /**
     * Schedules hiding of the play button based on playback state.
     * @param liveTime time at which live broadcast started
     */
    public void scheduleHidePlayButton(int playState, long liveTime) {
        // Cancels any pending hide first, so this method leaves at most one hide queued.
        removeCallbacks(hidePlayButtonTask);

        switch(playState) {
            case 4:
                // Keeps the button for four minutes after liveTime. Example: liveTime one minute
                // ago gives 240000 - 60000 = 180000 ms. If that window has already passed, the
                // button's visibility is left as it was.
                long delay = 4 * 60 * 1000 + liveTime - System.currentTimeMillis();
                if (delay > 0) {
                    // Shown until the delayed task hides it.
                    setPlayButtonVisibility(VISIBLE);
                    postDelayed(hidePlayButtonTask, delay);
                }
                break;
            case 0:
            case 2:
            case 8:
            case 16:
                // Any state not listed leaves the button's visibility unchanged.
                setPlayButtonVisibility(GONE);
                break;
        }
    }

    public void setImageId(String imageId) {
        // A null or empty id hides the image.
        if (!TextUtils.isEmpty(imageId)) {
            radioImage.setImageGuid(imageId);
            radioImage.setVisibility(VISIBLE);
        } else {
            radioImage.setVisibility(GONE);
        }
    }
}
