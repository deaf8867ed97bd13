package app.image;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class PlaybackUtils {

    /**
     * After its end a broadcast without audio waits this long for the audio before it counts as
     * not playable.
     */
    private static final long AUDIO_WAIT_MILLIS = 4 * 60 * 1000;

    /**
     * 1 nothing played, 2 partly played, 3 played to the end (95%, as the position tracker
     * counts it).
     */
    public static int getCompletionLevel(int positionMs, int lengthMs) {
        // Float math: a length of 60000 gives 57000, so a position of 57000 counts as finished. A
        // zero length never does.
        if (lengthMs > 0 && positionMs >= lengthMs * 0.95F) {
            return 3;
        }
        return positionMs > 0 ? 2 : 1;
    }

    /**
     * The same color at half its opacity.
     */
    @ColorInt
    public static int dimColor(@ColorInt int color) {
        // Alpha 255 becomes 127; the color channels are unchanged.
        return Color.argb(Color.alpha(color) / 2, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Availability of a playable with flag 1 set when it has audio: 16 upcoming, 8 on air (both
     * only for scheduled items, not on demand), 1 playable, 4 just ended and waiting for its
     * audio, 2 not playable, 0 when it has no times at all.
     */
    public static int getAvailabilityState(int flags, long startTime, long endTime, boolean onDemand) {
        long now = System.currentTimeMillis();
        // The schedule is checked first, so an upcoming or live item reports 16 or 8 even with its
        // audio flag set.
        if (!onDemand) {
            if (now < startTime) {
                return 16;
            }
            if (now < endTime) {
                return 8;
            }
        }
        if ((flags & 1) != 0) {
            return 1;
        }
        if (endTime <= 0) {
            return 0;
        }
        // An item that ended 3 minutes ago is 4; after 4 minutes it is 2.
        if (now < endTime + AUDIO_WAIT_MILLIS) {
            return 4;
        }
        return 2;
    }
}
