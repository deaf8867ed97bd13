/*
 * Maps a JSON object to the String value of its "id" field and back, as the single-object
 * counterpart of the array converter: parse reads with readId and serialize writes with writeId.
 */
package api.converter;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads the "id" field of a JSON object into a String ID.
 */
public class IdObjectConverter implements TypeConverter<String> {

    public IdObjectConverter() {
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
        JsonToken token;
        String id = null;
        // Expects the parser on the object's START_OBJECT and reads up to its END_OBJECT. A number
        // id such as {"id":7} comes back as "7", and a repeated "id" keeps the last value.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String currentName = jp.getCurrentName();
            token = jp.getCurrentToken();
            if ("id".equals(currentName)) {
                id = jp.getValueAsString();
            } else if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                // Skipping nested values keeps their inner END_OBJECT from being taken as this
                // object's end.
                jp.skipChildren();
            }
        }
        return id;
    }

    public void writeId(String id, String fieldName, boolean writeFieldNameForObject, JsonGenerator jg) throws IOException {
        // Writes "fieldName":{"id":"..."}, or nothing when the id or field name is null.
        if (id != null && fieldName != null) {
            jg.writeObjectFieldStart(fieldName);
            jg.writeStringField("id", id);
            jg.writeEndObject();
        }
    }
}
