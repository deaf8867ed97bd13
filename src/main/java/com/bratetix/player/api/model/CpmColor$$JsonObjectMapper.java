/*
 * Reads a CpmColor from a JSON object and writes it back, with both colour values going through
 * ColorConverter under the keys primary and secondary. parse returns null when the current token
 * does not open an object. It ignores any other key, and leaves a colour at 0 when its key is
 * absent.
 */
package com.bratetix.player.api.model;

import api.converter.ColorConverter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class CpmColor$$JsonObjectMapper extends JsonMapper<CpmColor> {
  protected static final ColorConverter API_CONVERTER_COLORCONVERTER = new ColorConverter();

  @Override 
  public CpmColor parse(JsonParser jsonParser) throws IOException {
    CpmColor instance = new CpmColor();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, moves onto its value and lets parseField consume it. It then
    // skips what remains of a nested value, so the next nextToken lands on a field name or the
    // closing brace.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override 
  public void parseField(CpmColor instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("primary".equals(fieldName)) {
      instance.primaryColor = API_CONVERTER_COLORCONVERTER.parse(jsonParser);
    } else if ("secondary".equals(fieldName)) {
      instance.secondaryColor = API_CONVERTER_COLORCONVERTER.parse(jsonParser);
    }
  }

  @Override 
  public void serialize(CpmColor object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    API_CONVERTER_COLORCONVERTER.serialize(object.primaryColor, "primary", true, jsonGenerator);
    API_CONVERTER_COLORCONVERTER.serialize(object.secondaryColor, "secondary", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
