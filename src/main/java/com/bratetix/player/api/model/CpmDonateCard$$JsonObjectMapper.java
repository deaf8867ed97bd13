/*
 * Maps a CpmDonateCard to and from a JSON object. parse loops over the object's fields and
 * parseField matches each name. The JSON keys id and name fill cardId and cardName, while the two
 * image keys go through IdObjectConverter instead of being read as plain strings. serialize writes
 * string fields only when they are set, and always writes version.
 */
package com.bratetix.player.api.model;

import api.converter.IdObjectConverter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class CpmDonateCard$$JsonObjectMapper extends JsonMapper<CpmDonateCard> {
  protected static final IdObjectConverter API_CONVERTER_IDOBJECTCONVERTER = new IdObjectConverter();

  @Override 
  public CpmDonateCard parse(JsonParser jsonParser) throws IOException {
    CpmDonateCard instance = new CpmDonateCard();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Non-object input yields null rather than a card with empty fields.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the rest of a nested value that parseField did not consume, for example an unknown
      // key holding an object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override 
  public void parseField(CpmDonateCard instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("buttonText".equals(fieldName)) {
      instance.buttonText = jsonParser.getValueAsString(null);
    } else if ("description".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.cardId = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.cardName = jsonParser.getValueAsString(null);
    } else if ("platform".equals(fieldName)) {
      instance.platform = jsonParser.getValueAsString(null);
    } else if ("primaryImage".equals(fieldName)) {
      instance.primaryImage = API_CONVERTER_IDOBJECTCONVERTER.readId(jsonParser);
    } else if ("secondaryImage".equals(fieldName)) {
      instance.secondaryImage = API_CONVERTER_IDOBJECTCONVERTER.readId(jsonParser);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    } else if ("version".equals(fieldName)) {
      // getValueAsInt also converts numeric text, so "3" becomes 3. A missing key leaves version
      // at 0, and a value that cannot convert sets it to 0.
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override 
  public void serialize(CpmDonateCard object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null string fields are left out of the output entirely, so reading the result back gives
    // null for them again.
    if (object.buttonText != null) {
      jsonGenerator.writeStringField("buttonText", object.buttonText);
    }
    if (object.description != null) {
      jsonGenerator.writeStringField("description", object.description);
    }
    if (object.cardId != null) {
      jsonGenerator.writeStringField("id", object.cardId);
    }
    if (object.cardName != null) {
      jsonGenerator.writeStringField("name", object.cardName);
    }
    if (object.platform != null) {
      jsonGenerator.writeStringField("platform", object.platform);
    }
    // Image values are always handed to the converter, even when null, under their JSON names.
    API_CONVERTER_IDOBJECTCONVERTER.writeId(object.primaryImage, "primaryImage", true, jsonGenerator);
    API_CONVERTER_IDOBJECTCONVERTER.writeId(object.secondaryImage, "secondaryImage", true, jsonGenerator);
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    // version is a primitive, so it is always written, as 0 when never set.
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
