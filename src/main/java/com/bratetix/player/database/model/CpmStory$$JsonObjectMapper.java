/*
 * Reads and writes CpmStory objects as JSON through the Jackson streaming API. parse loops over
 * one object's keys and hands each value to parseField. parseField fills story fields, builds the
 * audio list with the CpmAudio mapper, converts images and the publish date, and sends unknown
 * keys to the CpmDataModel mapper. After the loop, onParseComplete derives show, url, times and
 * flags. serialize writes the story keys and then the parent keys into one object, taking images,
 * show and title from getters.
 */
package com.bratetix.player.database.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import api.converter.DateConverter;
import api.converter.IdArrayConverter;
import com.bratetix.player.api.model.CpmAudio;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CpmStory$$JsonObjectMapper extends JsonMapper<CpmStory> {
  private static final JsonMapper<CpmDataModel> parentObjectMapper = LoganSquare.mapperFor(CpmDataModel.class);
protected static final DateConverter API_CONVERTER_DATECONVERTER = new DateConverter();

protected static final IdArrayConverter API_CONVERTER_IDARRAYCONVERTER = new IdArrayConverter();

  /**
   * Shared by both directions: it parses and writes each element of the "audio" array.
   */
  private static final JsonMapper<CpmAudio> COM_BRATETIX_PLAYER_API_MODEL_CPMAUDIO__JSONOBJECTMAPPER = LoganSquare.mapperFor(CpmAudio.class);

  /**
   * Returns null when the current token is not an object start. After each field, skipChildren
   * passes over nested values parseField did not consume, so the loop always resumes on a key or
   * the closing brace.
   */
  @Override
  public CpmStory parse(JsonParser jsonParser) throws IOException {
    CpmStory instance = new CpmStory();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    instance.onParseComplete();
    return instance;
  }

  @Override
  public void parseField(CpmStory instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("audio".equals(fieldName)) {
            // Only an array fills audios; any other value, JSON null included, sets it to null.
            // The inner loop ends on the array's closing token, so the later skipChildren in parse
            // has nothing left to skip.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
          ArrayList<CpmAudio> collection1 = new ArrayList<CpmAudio>();
          while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
              CpmAudio collection1_item;
              collection1_item = COM_BRATETIX_PLAYER_API_MODEL_CPMAUDIO__JSONOBJECTMAPPER.parse(jsonParser);
              collection1.add(collection1_item);
          }
          instance.audios = collection1;
        } else {
          instance.audios = null;
        }
    } else if ("content".equals(fieldName)) {
      instance.longDescription = jsonParser.getValueAsString(null);
    } else if ("displayTeaser".equals(fieldName)) {
      instance.displayTeaser = jsonParser.getValueAsString(null);
    } else if ("displayTitle".equals(fieldName)) {
      instance.displayTitle = jsonParser.getValueAsString(null);
    } else if ("images".equals(fieldName)) {
      // The whole "images" value passes through IdArrayConverter into the single imageIds string.
      instance.imageIds = API_CONVERTER_IDARRAYCONVERTER.readId(jsonParser);
    } else if ("published".equals(fieldName)) {
      instance.publishDate = API_CONVERTER_DATECONVERTER.parse(jsonParser);
    } else if ("show".equals(fieldName)) {
      // Only the guid is stored here; onParseComplete builds the CpmShow object from it.
      instance.showGuid = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.storyGuid = jsonParser.getValueAsString(null);
    } else if ("teaser".equals(fieldName)) {
      instance.teaser = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  /**
   * Null strings are left out, while images and published always pass through their converters.
   */
  @Override
  public void serialize(CpmStory object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<CpmAudio> lslist1 = object.audios;
        // A null list omits the "audio" key, and an empty list writes an empty array. Null items
        // are skipped, so a list of a, null and b writes two objects.
        if (lslist1 != null) {
          jsonGenerator.writeFieldName("audio");
          jsonGenerator.writeStartArray();
          for (CpmAudio lslist1_item : lslist1) {
              if (lslist1_item != null) {
                COM_BRATETIX_PLAYER_API_MODEL_CPMAUDIO__JSONOBJECTMAPPER.serialize(lslist1_item, jsonGenerator, true);
              }
          }
          jsonGenerator.writeEndArray();
        }
    if (object.longDescription != null) {
      jsonGenerator.writeStringField("content", object.longDescription);
    }
    if (object.displayTeaser != null) {
      jsonGenerator.writeStringField("displayTeaser", object.displayTeaser);
    }
    if (object.displayTitle != null) {
      jsonGenerator.writeStringField("displayTitle", object.displayTitle);
    }
    API_CONVERTER_IDARRAYCONVERTER.writeId(object.getImageIds(), "images", true, jsonGenerator);
    API_CONVERTER_DATECONVERTER.serialize(object.publishDate, "published", true, jsonGenerator);
    // The value comes from the attached show object, not from the showGuid field, so the key is
    // omitted whenever no show is attached, even if showGuid is set.
    if (object.getShowGuidOrNull() != null) {
      jsonGenerator.writeStringField("show", object.getShowGuidOrNull());
    }
    if (object.storyGuid != null) {
      jsonGenerator.writeStringField("id", object.storyGuid);
    }
    if (object.teaser != null) {
      jsonGenerator.writeStringField("teaser", object.teaser);
    }
    // The "title" key is written from displayTitle via getDisplayTitle, not from the title field.
    if (object.getDisplayTitle() != null) {
      jsonGenerator.writeStringField("title", object.getDisplayTitle());
    }
    // With false, the parent's keys are written inside the object opened above.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
