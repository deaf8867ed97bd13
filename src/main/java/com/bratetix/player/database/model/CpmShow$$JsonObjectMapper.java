/*
 * Reads and writes CpmShow objects as JSON through the Jackson streaming parser and generator.
 * parse walks one JSON object key by key and hands each value to parseField, which fills a show
 * field or passes the key on to the CpmDataModel mapper. After the loop it calls onParseComplete
 * so derived fields are set. serialize writes the show's own keys and then has the parent mapper
 * append its keys into the same object.
 */
package com.bratetix.player.database.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import api.converter.ColorConverter;
import api.converter.IdObjectConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CpmShow$$JsonObjectMapper extends JsonMapper<CpmShow> {
  /**
   * Looked up once and shared by all calls; every key not named in parseField goes here, so keys
   * of the base model are still read and written.
   */
  private static final JsonMapper<CpmDataModel> parentObjectMapper = LoganSquare.mapperFor(CpmDataModel.class);
protected static final IdObjectConverter API_CONVERTER_IDOBJECTCONVERTER = new IdObjectConverter();

protected static final ColorConverter API_CONVERTER_COLORCONVERTER = new ColorConverter();

  /**
   * Returns null instead of an empty show when the current token is not an object start, such as a
   * JSON null. In that case skipChildren first consumes any nested value. In the loop the parser
   * moves from key to value before parseField runs. The skipChildren that follows passes over any
   * array or object parseField left unread, so the next nextToken lands on a key or on the closing
   * brace.
   */
  @Override
  public CpmShow parse(JsonParser jsonParser) throws IOException {
    CpmShow instance = new CpmShow();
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

  /**
   * Some keys fill fields of other names: "content" goes to description, "id" to guid and "image"
   * to imageId. getValueAsString(null) yields null for a JSON null or a non-scalar value, and
   * getValueAsBoolean yields false when the value cannot be read as a boolean.
   */
  @Override
  public void parseField(CpmShow instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("color".equals(fieldName)) {
      instance.color = API_CONVERTER_COLORCONVERTER.parse(jsonParser);
    } else if ("content".equals(fieldName)) {
      instance.description = jsonParser.getValueAsString(null);
    } else if ("id".equals(fieldName)) {
      instance.guid = jsonParser.getValueAsString(null);
    } else if ("image".equals(fieldName)) {
      instance.imageId = API_CONVERTER_IDOBJECTCONVERTER.readId(jsonParser);
    } else if ("listable".equals(fieldName)) {
      instance.listable = jsonParser.getValueAsBoolean();
    } else if ("order".equals(fieldName)) {
      instance.order = jsonParser.getValueAsString(null);
    } else if ("teaser".equals(fieldName)) {
      instance.teaser = jsonParser.getValueAsString(null);
    } else if ("title".equals(fieldName)) {
      instance.title = jsonParser.getValueAsString(null);
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  /**
   * Null strings are left out, but listable is always written because it is a primitive. color and
   * image always go through their converters. With writeStartAndEnd false the braces are left to
   * the caller.
   */
  @Override
  public void serialize(CpmShow object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    API_CONVERTER_COLORCONVERTER.serialize(object.color, "color", true, jsonGenerator);
    if (object.description != null) {
      jsonGenerator.writeStringField("content", object.description);
    }
    if (object.guid != null) {
      jsonGenerator.writeStringField("id", object.guid);
    }
    API_CONVERTER_IDOBJECTCONVERTER.writeId(object.imageId, "image", true, jsonGenerator);
    jsonGenerator.writeBooleanField("listable", object.listable);
    if (object.order != null) {
      jsonGenerator.writeStringField("order", object.order);
    }
    if (object.teaser != null) {
      jsonGenerator.writeStringField("teaser", object.teaser);
    }
    if (object.title != null) {
      jsonGenerator.writeStringField("title", object.title);
    }
    // Passing false puts the parent's keys inside this object rather than opening a second one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
