/*
 * Turns a single JSON string field into a Pair of its field name and value, and writes the pair's
 * value back under the given field name.
 */
package api.converter;

import android.util.Pair;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * Converts a JSON field's name and string value into a Pair model.
 */
public class PairConverter implements TypeConverter<Pair<String, String>> {

    public PairConverter() {
    }

    @Override
    public Pair<String, String> parse(JsonParser jp) throws IOException {
        return readPair(jp);
    }

    @Override
    public void serialize(Pair<String, String> object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jgen) throws IOException {
        writePair(object, fieldName, writeFieldNameForObject, jgen);
    }

    public Pair<String, String> readPair(JsonParser jp) throws IOException {
        // Reads the parser's current position without advancing it, so the parser must already sit
        // on the field's value; "title":"News" gives Pair("title","News").
        String key = jp.getCurrentName();
        String value = jp.getValueAsString();
        return new Pair<String, String>(key, value);
    }

    public void writePair(Pair<String, String> object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jg) throws IOException {
        if (object != null && fieldName != null) {
            // Only second is written; the key comes from fieldName, so first is not used on
            // output.
            jg.writeStringField(fieldName, object.second);
        }
    }
}
