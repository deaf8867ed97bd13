/*
 * Converts one broadcast segment to and from JSON using Jackson tokens. It is the mapper the
 * broadcast mapper calls for each "segments" element. It follows the same parse, parseField and
 * serialize pattern, with unknown keys going to the base mapper. There is no post-parse hook, and
 * broadcastGuid is neither read nor written here; CpmBroadcast.save sets it.
 */
package com.bratetix.player.database.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CpmBroadcastSegment$$JsonObjectMapper extends JsonMapper<CpmBroadcastSegment> {
    private static final JsonMapper<CpmDataModel> parentObjectMapper = LoganSquare.mapperFor(CpmDataModel.class);

    @Override
    public CpmBroadcastSegment parse(JsonParser jsonParser) throws IOException {
        CpmBroadcastSegment instance = new CpmBroadcastSegment();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object array element is skipped and returned as null, which the broadcast mapper
        // still stores in its list.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // After each value, skipChildren drops any nested object or array so the loop stays on key
        // boundaries.
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(CpmBroadcastSegment instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("content".equals(fieldName)) {
            instance.description = jsonParser.getValueAsString(null);
        } else if ("duration".equals(fieldName)) {
            instance.duration = jsonParser.getValueAsLong();
        } else if ("id".equals(fieldName)) {
            instance.guid = jsonParser.getValueAsString(null);
        } else if ("offset".equals(fieldName)) {
            // offset is in seconds from the start of the broadcast. A missing or non-numeric value
            // becomes 0.
            instance.offset = jsonParser.getValueAsLong();
        } else if ("title".equals(fieldName)) {
            instance.title = jsonParser.getValueAsString(null);
        } else {
            parentObjectMapper.parseField(instance, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(CpmBroadcastSegment object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getDescription() != null) {
            jsonGenerator.writeStringField("content", object.getDescription());
        }
        // The two numeric fields, duration and offset, are always written, even as 0. The string
        // fields are omitted when null.
        jsonGenerator.writeNumberField("duration", object.duration);
        if (object.getGuid() != null) {
            jsonGenerator.writeStringField("id", object.getGuid());
        }
        jsonGenerator.writeNumberField("offset", object.offset);
        if (object.getTitle() != null) {
            jsonGenerator.writeStringField("title", object.getTitle());
        }
        // Base-class fields are written into the same object without extra braces.
        parentObjectMapper.serialize(object, jsonGenerator, false);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
