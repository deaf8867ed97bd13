/*
 * Stores a euid string and the date it was last validated in the app's shared preferences. getEuid
 * returns both together, or null when the stored date cannot be parsed.
 */
package remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import app.image.AppPreferences;
import com.bratetix.player.api.model.ScheduledText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EuidStore {
    /**
     * Dates are stored at day precision in a fixed US-locale format, so the time of day is lost.
     * The instance is static and shared by every EuidStore.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private Context context;

    public EuidStore(Context context) {
        this.context = context;
    }

    public void saveEuid(String euid) {
        // Null or empty ids are ignored, so neither the id nor the validation date changes.
        if (euid == null || euid.isEmpty()) {
            return;
        }

        SharedPreferences.Editor editor = AppPreferences.getPreferences(context).edit();
        editor.putString("euid", euid);
        editor.apply();
        // Saving an id also stamps today as its validation date.
        saveValidatedDate();
    }

    /**
     * Returns the stored euid with its validation date, or null if no valid date is stored
     */
    @Nullable
    public ScheduledText getEuid() {
        SharedPreferences sharedPrefs = AppPreferences.getPreferences(context);
        String euid = sharedPrefs.getString("euid", "");
        String euidValidatedDateString =
                sharedPrefs.getString("euid_validated_date", "");

        Calendar euidValidatedDate = Calendar.getInstance();

        try {
            // An empty or malformed date string throws ParseException and the method returns null.
            // A parsed date falls at the start of that day in the default time zone.
            euidValidatedDate.setTime(DATE_FORMAT.parse(euidValidatedDateString));
        } catch (ParseException e) {
            return null;
        }

        // The euid may be empty if only a date was stored, for example through saveValidatedDate
        // alone.
        return new ScheduledText(euid, euidValidatedDate);
    }

    /**
     * Writes today's date, formatted with DATE_FORMAT. apply() saves asynchronously.
     */
    public void saveValidatedDate() {
        Calendar calendar = Calendar.getInstance();
        String euidValidatedDate = DATE_FORMAT.format(calendar.getTime());
        SharedPreferences.Editor editor = AppPreferences.getPreferences(context).edit();
        editor.putString("euid_validated_date", euidValidatedDate);
        editor.apply();
    }
}
