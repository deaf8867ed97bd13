/*
 * Turns a JSON object into a CpmAudio and back. parse walks the object's fields one by one and
 * hands each to parseField. Once the closing brace is reached, it calls onJsonParseComplete so the
 * derived end time is set before the instance is returned. serialize writes the same three fields
 * out again.
 */
package com.bratetix.player.api.model;

import api.converter.IsoDateConverter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class CpmAudio$$JsonObjectMapper extends JsonMapper<CpmAudio> {
  protected static final IsoDateConverter API_CONVERTER_ISODATECONVERTER = new IsoDateConverter();

  @Override 
  public CpmAudio parse(JsonParser jsonParser) throws IOException {
    CpmAudio instance = new CpmAudio();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped as a whole and
    // yields null instead of an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any object or array value that parseField left unread, so an unknown nested field
      // does not break the loop; on a scalar value it does nothing.
      jsonParser.skipChildren();
    }
    instance.onJsonParseComplete();
    return instance;
  }

  @Override 
  public void parseField(CpmAudio instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("duration".equals(fieldName)) {
      instance.duration = jsonParser.getValueAsLong();
    } else if ("path".equals(fieldName)) {
      instance.path = jsonParser.getValueAsString(null);
    } else if ("published".equals(fieldName)) {
      instance.published = API_CONVERTER_ISODATECONVERTER.parse(jsonParser);
    }
  }

  @Override 
  public void serialize(CpmAudio object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // duration is a primitive, so it always goes out, as 0 when unset; path is left out when null.
    jsonGenerator.writeNumberField("duration", object.duration);
    if (object.path != null) {
      jsonGenerator.writeStringField("path", object.path);
    }
    API_CONVERTER_ISODATECONVERTER.serialize(object.published, "published", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
