package api.converter;

import com.bluelinelabs.logansquare.typeconverters.DateTypeConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses and serializes ISO date strings such as a story's "published" field.
 */
public class DateConverter extends DateTypeConverter {

    /**
     * A new SimpleDateFormat is built on each call, because that class is not thread-safe and must
     * not be shared.
     */
    @Override
    public DateFormat getDateFormat() {
        // The 'Z' stands for UTC, so dates are read and written in UTC.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
