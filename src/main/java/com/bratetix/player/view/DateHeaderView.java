/*
 * Turns a date into an upper-case month-and-year group header, or clears the header when given
 * null.
 */
package com.bratetix.player.view;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateHeaderView extends GroupHeaderListView {

    public DateHeaderView(Context context, boolean headerEnabled, boolean expandable) {
        super(context, headerEnabled, expandable);
    }

    public void setDateHeader(Date date) {
        if (date != null) {
            // The pattern gives the full month name and the four-digit year, formatted for the
            // default locale.
            CharSequence text = DateFormat.format("MMMM yyyy", date);
            String month = text.toString().toUpperCase();
            setGroupHeader(month);
        } else {
            setGroupHeader(null);
        }
    }
}
