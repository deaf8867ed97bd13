/*
 * Maps CpmSettings to and from JSON, where each of its eleven settings is a pair handled by
 * PairConverter. parse walks the object's fields, and parseField matches each key to a field and
 * reads it with readPair. serialize hands every field to writePair under its key. No value is read
 * as a plain string here, so the converter alone decides the shape of each pair in the JSON.
 */
package com.bratetix.player.api.model;

import api.converter.PairConverter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class CpmSettings$$JsonObjectMapper extends JsonMapper<CpmSettings> {
  /**
   * Static, so one converter instance serves all eleven fields in both directions for every call.
   */
  protected static final PairConverter API_CONVERTER_PAIRCONVERTER = new PairConverter();

  @Override 
  public CpmSettings parse(JsonParser jsonParser) throws IOException {
    CpmSettings instance = new CpmSettings();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null or non-object settings value returns null, so the caller gets no CpmSettings
      // instance to save from.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever of a nested value is still unread, for example an object under a key not
      // listed below, so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override 
  public void parseField(CpmSettings instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys are matched exactly and case-sensitively. A key absent from the JSON leaves its field
    // null, and a key outside this chain is ignored.
    if ("matchDonateButtonUrl".equals(fieldName)) {
      instance.matchDonateButtonUrl = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("matchDonateUrl".equals(fieldName)) {
      instance.matchDonateUrl = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("newItemDurationSeconds".equals(fieldName)) {
      instance.newItemDurationSeconds = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("subscriptionRefreshIntervalSeconds".equals(fieldName)) {
      instance.subscriptionRefreshIntervalSeconds = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("urlDonatePage".equals(fieldName)) {
      instance.urlDonatePage = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("urlHelp".equals(fieldName)) {
      instance.urlHelp = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("urlLivestreamBumper".equals(fieldName)) {
      instance.urlLivestreamBumper = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("urlLivestreamV2".equals(fieldName)) {
      instance.urlLivestreamV2 = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("urlLoginPage".equals(fieldName)) {
      instance.urlLoginPage = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("urlPledgeFreeStream".equals(fieldName)) {
      instance.urlPledgeFreeStream = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    } else if ("urlPrivacy".equals(fieldName)) {
      instance.urlPrivacy = API_CONVERTER_PAIRCONVERTER.readPair(jsonParser);
    }
  }

  @Override 
  public void serialize(CpmSettings object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Fields are written in alphabetical key order, null or not; how a null pair appears is left
    // to writePair.
    API_CONVERTER_PAIRCONVERTER.writePair(object.matchDonateButtonUrl, "matchDonateButtonUrl", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.matchDonateUrl, "matchDonateUrl", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.newItemDurationSeconds, "newItemDurationSeconds", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.subscriptionRefreshIntervalSeconds, "subscriptionRefreshIntervalSeconds", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.urlDonatePage, "urlDonatePage", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.urlHelp, "urlHelp", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.urlLivestreamBumper, "urlLivestreamBumper", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.urlLivestreamV2, "urlLivestreamV2", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.urlLoginPage, "urlLoginPage", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.urlPledgeFreeStream, "urlPledgeFreeStream", true, jsonGenerator);
    API_CONVERTER_PAIRCONVERTER.writePair(object.urlPrivacy, "urlPrivacy", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
