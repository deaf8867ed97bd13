/*
 * Renders a fixed-size show card whose centre panel switches between a player, a can't-play
 * message, a live label and a countdown to the next broadcast. setPlaybackState chooses among
 * these from an integer state. Text setters fill in the title, time, segment indicator and
 * descriptions, and tablets and phones are handled differently through the is_tablet resource. An
 * optional PledgeFreeStreamCard can be added to or removed from the card's container, and its
 * presence changes what showLive displays. The countdown is built as a spannable string from small
 * and big text-appearance spans.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratetix.player.common.DateUtils;
import com.bratetix.player.common.PresenterContext;
import com.bratetix.player.view.player.LargePlayerView;
import com.wbez.app.R;
import binding.HtmlUtils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Card showing a show's title, time, segment information, description and player.
 */
public class ShowPickerCard extends CardView {
    /**
     * Static view id used to find an added pledge card in the container; all instances share it.
     */
    private static int pledgeCardId = 1234;
    private ViewGroup bottomContainer;
    private int cardWidth;
    private int cardHeight;
    private int panelWidth;
    private TextView segmentIndicator;
    private TextView titleText;
    private TextView timeText;
    private View grayBar;
    private TextView segmentTitle;
    private TextView descriptionText;
    private LinearLayout centerView;
    private TextView inTimeText;
    private TextView liveOnAirText;
    private LinearLayout cantPlayContainer;
    private LargePlayerView playerView;
    private View moreButton;
    private View shareButton;
    private PledgeFreeStreamCard pledgeCard;

    public ShowPickerCard(Context context, PresenterContext presenterContext) {
        super(context);
        initView(context,presenterContext);
    }

    private void initView(Context context, PresenterContext presenterContext) {
        LayoutInflater.from(context).inflate(R.layout.show_picker_card, this, true);

        Resources resources = getResources();
        // Card size and centre-panel width come from dimension resources and are read once here.
        cardWidth = resources.getDimensionPixelSize(R.dimen.show_card_width);
        cardHeight = resources.getDimensionPixelSize(R.dimen.show_card_height);
        panelWidth = resources.getDimensionPixelSize(R.dimen.show_card_panel_width);

        titleText = (TextView) findViewById(R.id.title);
        timeText = (TextView) findViewById(R.id.time);
        segmentIndicator = (TextView) findViewById(R.id.segmentIndicator);
        segmentTitle = (TextView) findViewById(R.id.segmentTitle);
        grayBar = findViewById(R.id.grayBar);

        playerView = (LargePlayerView) findViewById(R.id.largePlayer);
        descriptionText = (TextView) findViewById(R.id.description);
        centerView = (LinearLayout) findViewById(R.id.centerView);
        inTimeText = (TextView) findViewById(R.id.inTime);
        // Share and call buttons start hidden; setShareVisible can show the share button again.
        findViewById(R.id.shareButton).setVisibility(GONE);
        findViewById(R.id.callButton).setVisibility(GONE);
        moreButton = findViewById(R.id.moreButton);
        moreButton.setVisibility(View.VISIBLE);
        shareButton = findViewById(R.id.shareButton);
        bottomContainer = (ViewGroup) findViewById(R.id.bottomContainer);

        cantPlayContainer = (LinearLayout) findViewById(R.id.cantPlayCenterContainer);
        liveOnAirText = (TextView) findViewById(R.id.liveOnAir);

        setBackgroundResource(R.drawable.show_card_bkg);

        setPreventCornerOverlap(false);
        // Elevation and maximum elevation are zero, so no shadow is drawn, while compat padding
        // stays on.
        setCardElevation(0);
        setMaxCardElevation(0);
        setUseCompatPadding(true);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored; the card is always exactly cardWidth by cardHeight.
        super.onMeasure(MeasureSpec.makeMeasureSpec(cardWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY));
    }


    /**
     * Forces the centre view to panelWidth while keeping its last measured height and its top,
     * then lays it out again from the left edge. setPlaybackState calls this after every state
     * change.
     */
    private void layoutCenterView() {
        // measure only to correct width
        centerView.measure(MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(centerView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        // layout in same location
        centerView.layout(0, centerView.getTop(),
                centerView.getMeasuredWidth(), centerView.getTop() + centerView.getMeasuredHeight());
        invalidate();
    }

    public void setSegmentIndicator(int currentSegment, int segmentCount) {
        // Shown only when 1 <= currentSegment <= segmentCount. For example, (2, 5) is shown, while
        // (0, 0) or (6, 5) hide it; resetSegment relies on this.
        if (segmentCount > 0
                && currentSegment > 0
                && currentSegment <= segmentCount) {
            segmentIndicator.setVisibility(View.VISIBLE);
            segmentIndicator.setText(getResources().getString(R.string.segmentIndicator,
                    currentSegment, segmentCount));
        } else {
            segmentIndicator.setVisibility(View.GONE);
        }
    }

    public void resetSegment() {
        setSegmentIndicator(0, 0);
    }

    /**
     * Sets the title.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the descriptions.
     * @param segmentTitle  the title of the segment, if set, will be used as big segment title
     *                      on tablets and as description on phones.
     * @param segmentDescription full description of segment, on tablets it will be displayed
     *                           when segmentTitle is set
     * @param showDescription short show description
     */
    public void setDescriptions(String segmentTitle, String segmentDescription,
                                String showDescription) {
        if(getResources().getBoolean(R.bool.is_tablet)) {
            // on tablet, use segment title and segment description
            if (!TextUtils.isEmpty(segmentTitle)) {
                setSegmentTitle(segmentTitle);
                setDescription(segmentDescription);
            } else {
                // Passing null hides the segment title view.
                setSegmentTitle(null);
                setDescription(showDescription);
            }
        } else {
            // on phone use description
            if(!TextUtils.isEmpty(segmentTitle)) {
                // On phones segmentDescription is never used.
                setDescription(segmentTitle);
            } else {
                setDescription(showDescription);
            }
        }
    }

    private void setSegmentTitle(String segmentTitle) {
        if (TextUtils.isEmpty(segmentTitle)) {
            this.segmentTitle.setVisibility(View.GONE);
        } else {
            this.segmentTitle.setText(segmentTitle);
            this.segmentTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets description text.
     *
     * @param description if empty or null, the description text is cleared
     */
    private void setDescription(String description) {
        if (!TextUtils.isEmpty(description)) {
            if(getResources().getBoolean(R.bool.is_tablet)) {
                // The HTML is parsed and then flattened to plain text by toString, so any markup
                // styling is dropped.
                String htmlString = HtmlUtils.fromHtml(description).toString();
                descriptionText.setText(htmlString);
            } else {
                // on phones, just remove tags
                String cleanDescription = description.replaceAll("<(.|\n)*?>", "");
                // The non-greedy pattern with (.|\n) also removes tags that span lines; for
                // example, "<b>Hi</b>" becomes "Hi". Entities such as &amp; are left as they are.
                descriptionText.setText(cleanDescription);
            }
        } else {
            descriptionText.setText("");
        }
        // Both views are made visible even when the text was cleared.
        descriptionText.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
    }


    public void setTime(long timeMillis) {
        // The time is converted through DateUtils and formatted with hour, minutes and an AM/PM
        // marker.
        GregorianCalendar time = DateUtils.toCalendar(timeMillis);

        timeText.setVisibility(View.VISIBLE);
        timeText.setText(DateFormat.format("h:mm aa CT", time));
    }

    public void setMoreClickListener(OnClickListener moreClickListener) {
        moreButton.setOnClickListener(moreClickListener);
    }

    public void setShareVisible(boolean isVisible) {
        shareButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void showPledgeCard(PresenterContext presenterContext) {
        final ViewGroup container = (ViewGroup) findViewById(R.id.show_card_container);
        final View existingPledgeCard = container.findViewById(pledgeCardId);
        // Checks the container by id, so calling this again adds no duplicate card.
        if (existingPledgeCard == null) {
            pledgeCard = new PledgeFreeStreamCard(getContext(), presenterContext);
            pledgeCard.setId(pledgeCardId);
            container.addView(pledgeCard);
        }
    }

    public void hidePledgeCard() {
        // Removes only a card that this instance added.
        if (pledgeCard != null) {

            final ViewGroup container = (ViewGroup) findViewById(R.id.show_card_container);
            final View existingPledgeCard = container.findViewById(pledgeCardId);
            if (existingPledgeCard != null) {
                container.removeView(pledgeCard);
            }
            // Cleared, so showLive shows the live label again.
            pledgeCard = null;
        }
    }

    public View getMoreButton() {
        return moreButton;
    }

    public View getShareButton() {
        return shareButton;
    }

    public void setShareClickListener(OnClickListener listener) {
        shareButton.setOnClickListener(listener);
    }

    public void setPlaybackState(int playbackState, long nextLiveTimeMillis, String stationName) {
        // States 4, 0 and 1 go through setPlayableState, 2 through setCantPlayVisible, 8 shows
        // live and 16 shows the countdown. Any other value changes nothing except the centre-view
        // layout.
        switch (playbackState) {
            case 4:
                setPlayableState(stationName, playbackState);
                break;
            case 8:
                showLive();
                break;
            case 16:
                // nextLiveTimeMillis is used only for state 16.
                setupFuture(DateUtils.toCalendar(nextLiveTimeMillis));
                break;
            case 0:
            case 1:
                setPlayableState(stationName, playbackState);
                break;
            case 2:
                setCantPlayVisible(stationName, playbackState);
                break;
        }

        layoutCenterView();
    }

    public LargePlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Differs from setPlayableState only in showing the gray bar.
     */
    private void setCantPlayVisible(String stationText, int playbackState) {
        liveOnAirText.setVisibility(View.INVISIBLE);
        grayBar.setVisibility(View.VISIBLE);
        inTimeText.setVisibility(View.GONE);
        setCantPlayText(stationText, playbackState);
    }

    /**
     * Dims the playable state to give visual indication about the availability of playback.
     */
    private void setPlayableState(String stationText, int playbackState) {
        liveOnAirText.setVisibility(View.INVISIBLE);
        grayBar.setVisibility(View.GONE);
        inTimeText.setVisibility(View.GONE);
        setCantPlayText(stationText, playbackState);
    }

    private void showLive() {
        // When a pledge card is present, it takes the place of the live label.
        if (pledgeCard != null) {
            pledgeCard.setVisibility(View.VISIBLE);
            liveOnAirText.setVisibility(View.GONE);
        } else {
            liveOnAirText.setVisibility(View.VISIBLE);
        }
        timeText.setVisibility(View.GONE);
        grayBar.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        inTimeText.setVisibility(View.GONE);
        cantPlayContainer.setVisibility(View.GONE);
    }

    private void setupFuture(Calendar nextLiveTime) {
        // The player is hidden, and the centre panel shows the countdown to nextLiveTime instead.
        liveOnAirText.setVisibility(View.INVISIBLE);
        grayBar.setVisibility(View.VISIBLE);
        playerView.setVisibility(View.GONE);
        inTimeText.setVisibility(View.VISIBLE);
        //Show the next broadcast time
        setupInTime(nextLiveTime);
        cantPlayContainer.setVisibility(View.GONE);
    }

    private void setCantPlayText(String stationText, int playbackState) {
        // State 1 shows the player. States 0, 2 and 4 hide it and show a message naming the
        // station. Other states leave both views as they were.
        switch (playbackState) {
            case 4:
                playerView.setVisibility(View.GONE);
                cantPlayContainer.setVisibility(View.VISIBLE);
                ((TextView) cantPlayContainer.findViewById(R.id.cantPlayText)).setText(getResources().getString(R.string.waitPlay, stationText));
                break;
            case 0:
                playerView.setVisibility(View.GONE);
                cantPlayContainer.setVisibility(View.VISIBLE);
                ((TextView) cantPlayContainer.findViewById(R.id.cantPlayText)).setText(getResources().getString(R.string.notAvailable, stationText));
                break;
            case 1:
                playerView.setVisibility(View.VISIBLE);
                cantPlayContainer.setVisibility(View.GONE);
                break;
            case 2:
                playerView.setVisibility(View.GONE);
                cantPlayContainer.setVisibility(View.VISIBLE);
                ((TextView) cantPlayContainer.findViewById(R.id.cantPlayText)).setText(getResources().getString(R.string.cantPlay, stationText));
                break;
        }

    }

    private void setupInTime(Calendar nextBroadcastTime) {
        Resources resources = getResources();
        // Negative when the broadcast time has passed, which falls into the relative branch.
        long inTimeMillis = (nextBroadcastTime.getTimeInMillis() - System.currentTimeMillis());
        SpannableStringBuilder spannableString = new SpannableStringBuilder();

        inTimeText.setVisibility(View.VISIBLE);
        int hourOfDay = nextBroadcastTime.get(Calendar.HOUR_OF_DAY);
        // More than four hours ahead (14400000 ms) gets a day-and-hour label; anything nearer gets
        // a relative hours-and-minutes label.
        if (inTimeMillis > 14400000L) {
            int dayDifference = DateUtils.dayDifference(nextBroadcastTime.getTimeInMillis());

            // if the time is between midnight and 5am, we assume this is from "yesterday",
            // so better compare using the physical difference between days
            if (hourOfDay < 5) {
                // Shifts the difference back by one, so a broadcast at 02:00 is labelled by the
                // day before it.
                dayDifference--;
            }

            switch (dayDifference) {
                case 0:
                    appendSmallText(spannableString, DateUtils.formatToday(resources, hourOfDay));
                    break;
                case 1:
                    appendSmallText(spannableString,
                            getResources().getString(R.string.tomorrow) + " " + DateUtils.formatHour(resources, hourOfDay));
                    break;
                default:
                    int dayOfWeek = nextBroadcastTime.get(Calendar.DAY_OF_WEEK);
                    // if the time is between midnight and 5am, we use yesterday's day
                    if (hourOfDay < 5) {
                        // Calendar numbers Sunday as 1 and Saturday as 7, so Sunday at 02:00 wraps
                        // around to 7, which is Saturday.
                        dayOfWeek--;
                        if (dayOfWeek < 1) {
                            dayOfWeek = 7;
                        }
                    }
                    // getWeekdays is indexed 1 to 7 to match Calendar.DAY_OF_WEEK, and Locale.US
                    // makes the names always English.
                    String dayName = DateFormatSymbols.getInstance(Locale.US).getWeekdays()[dayOfWeek];
                    appendSmallText(spannableString, dayName + " " + DateUtils.formatHour(resources, hourOfDay));
                    break;
            }
        } else {
            // relative minutes and hours - hourOfDay is not needed
            appendRelativeTime(resources, spannableString, inTimeMillis);
        }
        inTimeText.setText(spannableString);
    }

    private void appendRelativeTime(Resources resources, SpannableStringBuilder spannableString, long inTimeMillis) {
        // Example: 5400000 ms gives 1 hour and 30 minutes, so the text is the "in" label, " 1 ",
        // the hours plural, the ampersand label, then " 30 " and the minutes plural. A whole hour
        // such as 7200000 ms leaves out the minutes part.
        if (inTimeMillis >= 3600000L) {
            long hours = inTimeMillis / 3600000L;
            long minutes = (inTimeMillis % 3600000L) / 60000L;

            appendLabel(spannableString, R.string.in);
            appendBigText(spannableString, " " + String.valueOf(hours) + " ");
            appendSmallText(spannableString, resources.getQuantityString(R.plurals.hours, (int) hours));

            if (minutes > 0) {
                appendLabel(spannableString, R.string.ampersand);
                appendMinutes(resources, spannableString, minutes);
            }
        } else {
            appendLabel(spannableString, R.string.in);
            // Below an hour the minutes are floored but never drop below 1; for example, 30000 ms
            // or a negative value both show 1.
            appendMinutes(resources, spannableString, Math.max(1, inTimeMillis / 60000L));

        }
    }

    private void appendMinutes(Resources resources, SpannableStringBuilder spannableString, long minutes) {
        appendBigText(spannableString, " " + String.valueOf(minutes) + " ");
        // The count is cast to int for the plural lookup.
        appendSmallText(spannableString, resources.getQuantityString(R.plurals.minutes, (int) minutes));
    }

    private void appendLabel(SpannableStringBuilder spannableString, int resId) {
        // Each helper creates a new span, because one span object can mark only one range in a
        // Spannable.
        appendStyledText(spannableString, getContext().getString(resId), new TextAppearanceSpan(getContext(), R.style.inTimeSmall));
    }

    private void appendBigText(SpannableStringBuilder spannableString, CharSequence text) {
        appendStyledText(spannableString, text, new TextAppearanceSpan(getContext(), R.style.inTimeBig));
    }

    private void appendSmallText(SpannableStringBuilder spannableString, CharSequence text) {
        appendStyledText(spannableString, text, new TextAppearanceSpan(getContext(), R.style.inTimeSmall));
    }

    /**
     * The span covers exactly the appended range. SPAN_EXCLUSIVE_EXCLUSIVE stops text appended
     * later from inheriting this style.
     */
    private void appendStyledText(SpannableStringBuilder spannableString, CharSequence text, TextAppearanceSpan span) {
        int start = spannableString.length();
        int end = start + text.length();
        spannableString.append(text);
        spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
