/*
 * A fixed-size date cell for a date picker. setDate turns a millisecond timestamp into an
 * upper-cased short weekday and an M/d date, both in the US/Central zone, and keeps the timestamp
 * for getDayTime. When DateUtils.getDayOffset returns 0, the weekday line shows the "today" string
 * instead. The labels are found in initViews during construction, so setDate can be called at any
 * time after that. Measuring always reports the date_picker dimensions, and layout stacks the
 * weekday label above the date label.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratetix.player.common.DateUtils;
import com.wbez.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatePickerDateView extends ViewGroup {

    private long dayTime;

    private TextView dayView;
    private TextView dateView;
    private int cellWidth;
    private int cellHeight;

    public DatePickerDateView(Context context) {
        super(context);
        initViews(context);
    }

    public void setDate(long dateInMillis) {
        Date tempDate = new Date();
        tempDate.setTime(dateInMillis);

        // No locale is passed, so "EEE" yields the abbreviated weekday name in the default locale;
        // for example "Tue" is upper-cased to "TUE".
        SimpleDateFormat formatter = new SimpleDateFormat("EEE");
        formatter.setTimeZone(TimeZone.getTimeZone("US/Central"));
        int dayOffset = DateUtils.getDayOffset(dateInMillis);

        String dayValue = formatter.format(tempDate).toString().toUpperCase(Locale.getDefault());
        if (dayOffset == 0) {
            dayView.setText(getResources().getString(R.string.today));
            // Only the today cell sets its tag, so it still carries the real weekday text that the
            // label no longer shows.
            setTag(dayValue);
        } else {
            dayView.setText(dayValue);
        }

        // The month and day are not zero-padded, so March 5 gives "3/5".
        formatter = new SimpleDateFormat("M/d");
        formatter.setTimeZone(TimeZone.getTimeZone("US/Central"));
        String dateValue = formatter.format(tempDate);
        dateView.setText(dateValue);

        dayTime = dateInMillis;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.date_picker_date, this, true);

        dayView = (TextView)findViewById(R.id.day);
        dateView = (TextView)findViewById(R.id.date);
        cellWidth = getResources().getDimensionPixelSize(R.dimen.date_picker_width);
        cellHeight = getResources().getDimensionPixelSize(R.dimen.date_picker_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each label gets exactly the cell width and an unbounded height, so it takes its natural
        // text height; the parent's specs are ignored.
        final int childWidth = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        final int childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        dayView.measure(childWidth, childHeight);
        dateView.measure(childWidth, childHeight);
        setMeasuredDimension(cellWidth, cellHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are moved only when the bounds change. The day label starts half its own height
        // below the top: a 40px label sits at 20..60, and the date label starts at 60.
        if (changed) {
            final int width = right - left;
            final int dayHeight = dayView.getMeasuredHeight();
            final int dayTop = dayHeight / 2;
            dayView.layout(0, dayTop, width, dayTop + dayHeight);
            final int dateTop = dayView.getBottom();
            dateView.layout(0, dateTop, width, dateTop + dateView.getMeasuredHeight());
        }
    }

    public long getDayTime() {
        return dayTime;
    }

    public CharSequence getDay() {
        return dayView.getText();
    }

    public CharSequence getDate() {
        return dateView.getText();
    }
}
