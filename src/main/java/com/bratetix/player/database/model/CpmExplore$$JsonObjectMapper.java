/*
 * Turns a JSON explore entry into a CpmExplore and back. parse walks the object's fields and hands
 * each one to parseField. parseField fills the id, type and highlight flag, and picks the mapper
 * for the nested item from the type read so far. serialize writes the same four fields and leaves
 * out exploreGuid and itemOrder.
 */
package com.bratetix.player.database.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class CpmExplore$$JsonObjectMapper extends JsonMapper<CpmExplore> {
    private static final String ID_FIELD = "id";
    private static final String TYPE_FIELD = "type";
    private static final String HIGHLIGHTED_FIELD = "highlighted";
    private static final String ITEM_FIELD = "item";

    @Override
    public CpmExplore parse(JsonParser jp) throws IOException {
        CpmExplore object = new CpmExplore();
        // A fresh parser has no current token yet, so it is advanced once to reach the opening
        // brace.
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // Anything other than an object, such as a JSON null, is skipped and yields null rather
        // than an empty CpmExplore.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(object, fieldName, jp);
            // If parseField left a nested object or array unread, such as an item whose type
            // matches no case, this skips past it so the next nextToken lands on the following
            // field name.
            jp.skipChildren();
        }
        return object;
    }

    @Override
    public void parseField(CpmExplore object, String fieldName, JsonParser jp) throws IOException {
        if (ID_FIELD.equals(fieldName)) {
            object.guid = jp.getValueAsString();
        } else if (TYPE_FIELD.equals(fieldName)) {
            object.type = jp.getValueAsString();
        } else if (HIGHLIGHTED_FIELD.equals(fieldName)) {
            // A missing, null or non-boolean value reads as false.
            object.highlight = jp.getValueAsBoolean(false);
        } else if (ITEM_FIELD.equals(fieldName)) {
            // The item's model depends on the already parsed type
            switch (object.type) {
                // type must already be set when "item" is reached, because a null type makes the
                // switch throw NullPointerException. A type other than these four leaves item
                // null.
                case "story":
                    object.item = LoganSquare.mapperFor(CpmStory.class).parse(jp);
                    break;

                case "show":
                    object.item = LoganSquare.mapperFor(CpmShow.class).parse(jp);
                    break;

                case "topic":
                    object.item = LoganSquare.mapperFor(CpmTopic.class).parse(jp);
                    break;

                case "playlist":
                    object.item = LoganSquare.mapperFor(CpmPlaylist.class).parse(jp);
                    break;
            }
        }
    }

    @Override
    public void serialize(CpmExplore object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        // A null object writes nothing, not even braces.
        if (object == null) {
            return;
        }
        // With writeStartAndEnd false, the fields go into an object the caller has already opened.
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        jgen.writeStringField(ID_FIELD, object.guid);
        jgen.writeStringField(TYPE_FIELD, object.type);
        jgen.writeBooleanField(HIGHLIGHTED_FIELD, object.highlight);
        jgen.writeObjectField(ITEM_FIELD, object.item);

        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
