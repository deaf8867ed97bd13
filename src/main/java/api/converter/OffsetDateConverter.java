/*
 * Converts epoch milliseconds to and from date-time strings that carry a zone offset, using one
 * SimpleDateFormat for both directions.
 */
package api.converter;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Serializes and parses date strings with timezone.
 */
public class OffsetDateConverter extends StringBasedTypeConverter<Long> {

    private final DateFormat format;

    public OffsetDateConverter() {
        // No time zone is set, so formatting uses the default zone and writes its offset, while
        // parsing uses the offset found in the input.
        this.format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
    }

    @Override
    public Long getFromString(String s) {
        return parseOffsetMillis(s);
    }

    @Override
    public String convertToString(Long object) {
        return formatOffsetMillis(object);
    }

    public Long parseOffsetMillis(String date) {
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    public String formatOffsetMillis(Long millis) {
        Date date = new Date(millis);
        return format.format(date);
    }
}
