/*
 * Maps a JSON array of objects to a single String id and back for LoganSquare. parse and serialize
 * hand off to readId and writeId, which walk and write the tokens with Jackson's streaming parser
 * and generator.
 */
package api.converter;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads the "id" of the first object in a JSON array into a String ID.
 */
public class IdArrayConverter implements TypeConverter<String> {

    public IdArrayConverter() {
    }

    @Override
    public String parse(JsonParser jp) throws IOException {
        return readId(jp);
    }

    @Override
    public void serialize(String object, String fieldName, boolean writeFieldNameForObject, JsonGenerator jgen) throws IOException {
        writeId(object, fieldName, writeFieldNameForObject, jgen);
    }

    public String readId(JsonParser jp) throws IOException {
        String id = null;
        JsonToken token;
        // Expects the parser to sit on the array's START_ARRAY. Each nextToken moves through the
        // elements until the matching END_ARRAY. For [{"id":"42"},{"id":"43"}] the result is "42",
        // because later objects are skipped once id is set.
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            token = jp.getCurrentToken();
            // An object is only read while no id has been found, so an object without an id lets
            // the next object be tried.
            if (token == JsonToken.START_OBJECT && id == null) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String currentName = jp.getCurrentName();
                    token = jp.getCurrentToken();
                    if ("id".equals(currentName)) {
                        id = jp.getValueAsString();
                    } else if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                        // Nested objects or arrays under other names are skipped whole, so their
                        // END_OBJECT cannot end this loop early.
                        jp.skipChildren();
                    }
                }
            } else if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                jp.skipChildren();
            }
        }
        return id;
    }

    public void writeId(String id, String fieldName, boolean writeFieldNameForObject, JsonGenerator jg) throws IOException {
        // With a null id or field name nothing is written; otherwise the output is
        // "fieldName":[{"id":"..."}].
        if (id != null && fieldName != null) {
            jg.writeArrayFieldStart(fieldName);
            jg.writeStartObject();
            jg.writeStringField("id", id);
            jg.writeEndObject();
            jg.writeEndArray();
        }
    }
}
