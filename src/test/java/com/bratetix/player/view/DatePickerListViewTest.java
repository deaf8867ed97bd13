/*
 * Checks that selecting a time on the date list scrolls that day's cell to the horizontal centre
 * of the list and shows its date in the overlay. It uses the schedule fragment's layout in a bare
 * activity, connects the list to its dual date picker, and runs the main looper so layout and the
 * scroll animation finish.
 */
package com.bratetix.player.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.adapter.DatePickerAdapter;

import com.bratetix.player.common.DateUtils;
import com.wbez.app.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerListViewTest {

    @Test
    public void selectedTimeBringsItsDayToTheMiddleUnderTheOverlay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_schedule, null);
        activity.setContentView(root);
        DatePickerListView datePickerList = (DatePickerListView) root.findViewById(R.id.datePickerList);
        DualDatePickerDate dualDatePicker = (DualDatePickerDate) root.findViewById(R.id.dualDatePicker);
        // The list is connected to the overlay picker before any selection, so the overlay's date
        // text can follow the centred cell.
        datePickerList.setDualDatePicker(dualDatePicker);
        datePickerList.setAdapter(new DatePickerAdapter(null));
        // Runs the pending layout so the list has a size before it scrolls.
        shadowOf(getMainLooper()).idle();

        // 7 * 24 * 3600 = 604,800 is int arithmetic; the long factor 1000L makes the product
        // 604,800,000 ms, which is seven days ahead of now.
        long lastDay = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
        datePickerList.setSelectedTime(lastDay);
        // Two virtual seconds let the smooth scroll to the selected day finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        int middle = datePickerList.getWidth() / 2;
        // Finds the child at the centre point of the list, which should be the selected day's
        // cell.
        DatePickerDateView centred = (DatePickerDateView) datePickerList.findChildViewUnder(middle, datePickerList.getHeight() / 2);
        assertEquals(DateUtils.startOfDay(lastDay), DateUtils.startOfDay(centred.getDayTime()));
        // The cell's horizontal centre must equal the list's midpoint exactly, with both halved by
        // integer division.
        assertEquals(middle, (centred.getLeft() + centred.getRight()) / 2);
        assertEquals(centred.getDate().toString(), ((TextView) dualDatePicker.findViewById(R.id.date)).getText().toString());
    }
}
