/*
 * Converts CpmTopic to and from JSON for LoganSquare, using Jackson's streaming parser and
 * generator. parse walks one JSON object field by field, and parseField assigns the keys id,
 * image, stories and title. Every other key is passed to the CpmDataModel mapper, which fills the
 * inherited fields. serialize writes the same keys, then has the parent mapper append its fields
 * inside the same object.
 */
package com.bratetix.player.database.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import api.converter.IdObjectConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CpmTopic$$JsonObjectMapper extends JsonMapper<CpmTopic> {
  private static final JsonMapper<CpmDataModel> parentObjectMapper = LoganSquare.mapperFor(CpmDataModel.class);
  protected static final IdObjectConverter idObjectConverter = new IdObjectConverter();

  private static final JsonMapper<CpmStory> storyMapper = LoganSquare.mapperFor(CpmStory.class);
  
  @Override
  public CpmTopic parse(JsonParser jsonParser) throws IOException {
    CpmTopic instance = new CpmTopic();
    // A parser that has not been advanced yet has no current token, so it is stepped onto the
    // first one.
    if (jsonParser.getCurrentToken() == null) {
        jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or an array, yields null once its children
    // are skipped.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
        jsonParser.skipChildren();
        return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String fieldName = jsonParser.getCurrentName();
        // Moves from the field name onto its value before parseField reads it. The skipChildren
        // call that follows jumps past any nested object or array left unread, so the loop stays
        // on field boundaries.
        jsonParser.nextToken();
        parseField(instance, fieldName, jsonParser);
        jsonParser.skipChildren();
    }
    return instance;
  }
  
  @Override
  public void parseField(CpmTopic instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
        instance.topicGuid = jsonParser.getValueAsString((String)null);
    } else if ("image".equals(fieldName)) {
        instance.imageId = idObjectConverter.readId(jsonParser);
    } else if ("stories".equals(fieldName)) {
        // Any non-array value, such as JSON null, leaves stories null instead of an empty list.
        if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
            List<CpmStory> list = new ArrayList<CpmStory>();
            while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                CpmStory item = storyMapper.parse(jsonParser);
                list.add(item);
            }
            instance.stories = list;
        } else {
            instance.stories = null;
        }
    } else if ("title".equals(fieldName)) {
        instance.title = jsonParser.getValueAsString((String)null);
    } else {
        parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(CpmTopic object, JsonGenerator jsonGenerator, boolean writeStart) throws IOException {
    if (writeStart) {
        jsonGenerator.writeStartObject();
    }

    // Null strings are left out rather than written as JSON null. A null stories list is left out
    // as well, and null elements inside it are skipped.
    if (object.topicGuid != null) {
        jsonGenerator.writeStringField("id", object.topicGuid);
    }

    idObjectConverter.writeId(object.imageId, "image", true, jsonGenerator);

    List<CpmStory> lstStories = object.stories;
    if (lstStories != null) {
        jsonGenerator.writeFieldName("stories");
        jsonGenerator.writeStartArray();
        for (CpmStory story : lstStories) {
            if (story != null) {
                storyMapper.serialize(story, jsonGenerator, true);
            }
        }
        jsonGenerator.writeEndArray();
    }

    if (object.title != null) {
        jsonGenerator.writeStringField("title", object.title);
    }
    // Passing false lets the parent write its fields into this object instead of opening a nested
    // one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStart) {
        jsonGenerator.writeEndObject();
    }
  }
}
