/*
 * Converts a CpmBroadcast to and from JSON by walking Jackson tokens directly. parse reads one
 * object and hands each key to parseField, then runs the model's normalizeAfterParse so derived
 * ids are filled in. The "segments" array is delegated item by item to the segment mapper. Keys
 * not handled here go to the CpmDataModel mapper. serialize writes the fields in a fixed key order
 * and then lets the base mapper add its own fields into the same object.
 */
package com.bratetix.player.database.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import api.converter.OffsetDateConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CpmBroadcast$$JsonObjectMapper extends JsonMapper<CpmBroadcast> {
    /**
     * Handles keys this mapper does not know. It is called with writeStartAndEnd false so that
     * base-class fields land inside the broadcast's own braces.
     */
    private static final JsonMapper<CpmDataModel> parentObjectMapper = LoganSquare.mapperFor(CpmDataModel.class);

    protected static final OffsetDateConverter API_CONVERTER_OFFSETDATECONVERTER = new OffsetDateConverter();
    private static final JsonMapper<CpmBroadcastSegment> COM_BRATETIX_PLAYER_DATABASE_MODEL_CPMBROADCASTSEGMENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(CpmBroadcastSegment.class);

    @Override
    public CpmBroadcast parse(JsonParser jsonParser) throws IOException {
        // The instance is built before the token check and is simply dropped when the input turns
        // out not to be an object.
        CpmBroadcast instance = new CpmBroadcast();
        // parse can be entered before the first token has been read, or already positioned on
        // START_OBJECT, for example when called from an array loop.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any non-object value, such as a JSON null, number or array, is skipped whole and yields
        // null rather than an exception.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // On each pass the current token is a field name, and nextToken moves to its value. After
        // parseField reads the value, skipChildren skips any object or array it left unread, so
        // the next pass starts on the next key.
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        // Runs only after every key is read, so the derivation sees the final title, showGuid and
        // startTime whatever order the keys arrived in.
        instance.normalizeAfterParse();
        return instance;
    }

    @Override
    public void parseField(CpmBroadcast instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("audio".equals(fieldName)) {
            instance.audioUrl = jsonParser.getValueAsString(null);
        } else if ("content".equals(fieldName)) {
            instance.description = jsonParser.getValueAsString(null);
        } else if ("duration".equals(fieldName)) {
            // getValueAsLong gives 0 for a null or non-numeric value instead of failing.
            instance.duration = jsonParser.getValueAsLong();
        } else if ("id".equals(fieldName)) {
            instance.guid = jsonParser.getValueAsString(null);
        } else if ("segments".equals(fieldName)) {
            // Only a real array replaces the list. Any other value sets segments to null, which
            // getSegments later turns into an empty list.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                List<CpmBroadcastSegment> list = new ArrayList<>();
                while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
                    // The segment mapper returns null for a non-object element, and that null is
                    // still added to the list.
                    CpmBroadcastSegment item = COM_BRATETIX_PLAYER_DATABASE_MODEL_CPMBROADCASTSEGMENT__JSONOBJECTMAPPER.parse(jsonParser);
                    list.add(item);
                }
                instance.segments = list;
            } else {
                instance.segments = null;
            }
        } else if ("show".equals(fieldName)) {
            instance.showGuid = jsonParser.getValueAsString(null);
        } else if ("time".equals(fieldName)) {
            // The converter turns the "time" value into the long startTime, which the model
            // compares against System.currentTimeMillis.
            instance.startTime = API_CONVERTER_OFFSETDATECONVERTER.parse(jsonParser);
        } else if ("title".equals(fieldName)) {
            instance.title = jsonParser.getValueAsString(null);
        } else {
            // The base mapper's parseField shown here does nothing, so unknown keys are
            // effectively ignored.
            parentObjectMapper.parseField(instance, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(CpmBroadcast object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.audioUrl != null) {
            jsonGenerator.writeStringField("audio", object.audioUrl);
        }
        if (object.description != null) {
            jsonGenerator.writeStringField("content", object.description);
        }
        // duration is a primitive, so it is always written, even when it is 0.
        jsonGenerator.writeNumberField("duration", object.duration);
        // getPlayableId returns guid, so "id" round-trips the guid field.
        if (object.getPlayableId() != null) {
            jsonGenerator.writeStringField("id", object.getPlayableId());
        }
        // getSegments never returns null because it stores a new empty list, so "segments" is
        // always written, as [] when empty. Null elements are left out of the array.
        List<CpmBroadcastSegment> list = object.getSegments();
        if (list != null) {
            jsonGenerator.writeFieldName("segments");
            jsonGenerator.writeStartArray();
            for (CpmBroadcastSegment element : list) {
                if (element != null) {
                    COM_BRATETIX_PLAYER_DATABASE_MODEL_CPMBROADCASTSEGMENT__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        // getShowGuidOrNull returns the show object's guid, not showGuid.
        if (object.getShowGuidOrNull() != null) {
            jsonGenerator.writeStringField("show", object.getShowGuidOrNull());
        }
        // "time" is always written, with the converter also writing the field name.
        API_CONVERTER_OFFSETDATECONVERTER.serialize(object.getStartTime(), "time", true, jsonGenerator);
        if (object.getDisplayTitle() != null) {
            jsonGenerator.writeStringField("title", object.getDisplayTitle());
        }
        // Appends the base-class fields, which are currently none, without opening a second
        // object.
        parentObjectMapper.serialize(object, jsonGenerator, false);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
