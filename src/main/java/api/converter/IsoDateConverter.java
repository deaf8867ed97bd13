package api.converter;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serializes and parses ISO date strings.
 */
public class IsoDateConverter extends StringBasedTypeConverter<Long> {

    /**
     * SimpleDateFormat keeps parse state, so one converter instance must not be shared across
     * threads without outside locking.
     */
    private final DateFormat format;

    public IsoDateConverter() {
        // The 'Z' is a quoted literal, not a zone pattern, so any zone offset in the input is not
        // read; times are read and written in UTC, which the 'Z' stands for.
        this.format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        this.format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Long getFromString(String s) {
        return parseMillis(s);
    }

    @Override
    public String convertToString(Long object) {
        return formatMillis(object);
    }

    public Long parseMillis(String date) {
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            // An unparseable string yields null instead of an exception.
            return null;
        }
    }

    public String formatMillis(Long millis) {
        Date date = new Date(millis);
        return format.format(date);
    }
}
