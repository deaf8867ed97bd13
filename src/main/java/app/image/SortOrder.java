package app.image;

import android.support.annotation.StringRes;

import com.wbez.app.R;

/**
 * Sort orders of the playlist and the downloads; the menu lists them in this order.
 */
public enum SortOrder {
    /**
     * The preferences store these constant names, so renaming one breaks saved choices.
     */
    NEWEST_TO_OLDEST(R.string.sortNewestToOldest),
    OLDEST_TO_NEWEST(R.string.sortOldestToNewest),
    BY_SOURCE(R.string.sortBySource),
    SHUFFLE(R.string.sortShuffle);

    @StringRes
    public final int labelRes;

    SortOrder(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }
}
