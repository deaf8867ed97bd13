/*
 * Maps a generic CpmResponse to and from JSON, delegating each element of the items array to a
 * mapper for the element type. The constructor resolves that element mapper, so it must run before
 * parse or serialize. parse then walks the object's fields and parseField builds the list, while
 * serialize writes items followed by total.
 */
package com.bratetix.player.api.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;
import com.bratetix.player.database.model.CpmDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CpmResponse$$JsonObjectMapper<T extends CpmDataModel> extends JsonMapper<CpmResponse<T>> {
  private final JsonMapper<T> itemJsonMapper;

  public CpmResponse$$JsonObjectMapper(ParameterizedType type, ParameterizedType itemType, SimpleArrayMap<ParameterizedType, JsonMapper> parameterizedMappers) {
    // Registering this mapper before looking up the element mapper means that a lookup of the same
    // parameterized type, made while the element mapper is resolved, gets this instance back
    // instead of building another.
    parameterizedMappers.put(type, this);
    itemJsonMapper = (JsonMapper<T>)LoganSquare.mapperFor(itemType, parameterizedMappers);
  }

  @Override 
  public CpmResponse<T> parse(JsonParser jsonParser) throws IOException {
    CpmResponse<T> instance = new CpmResponse<T>();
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
    return instance;
  }

  @Override 
  public void parseField(CpmResponse<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("items".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<T> collection;
        collection = new ArrayList<T>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          T result;
          result = itemJsonMapper.parse(jsonParser);
          // A non-object element makes parse return null, and that null is still added, so the
          // list keeps one entry per array element.
          collection.add(result);
        }
        instance.items = collection;
      } else {
        // Any non-array value for items, including JSON null, sets the list to null rather than to
        // an empty list.
        instance.items = null;
      }
    } else if ("total".equals(fieldName)) {
      instance.total = jsonParser.getValueAsInt();
    }
  }

  @Override 
  public void serialize(CpmResponse<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<T> collection = object.items;
    if (collection != null) {
      jsonGenerator.writeFieldName("items");
      jsonGenerator.writeStartArray();
      for (T element : collection) {
        // Null entries are dropped on output: a list of [a, null, b] writes an array of two
        // objects.
        if (element != null) {
          itemJsonMapper.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // total is a primitive and is always written, as 0 when the JSON had no total.
    jsonGenerator.writeNumberField("total", object.total);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
