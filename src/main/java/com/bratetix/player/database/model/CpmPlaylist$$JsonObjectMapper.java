/*
 * Reads and writes CpmPlaylist JSON. parse loops over the object's fields and hands each to
 * parseField. Names parseField does not know go to the CpmDataModel mapper, which also writes the
 * base-class fields at the end of serialize. After all fields are read, parse calls applyColor so
 * the primary and secondary colors come from the parsed color object.
 */
package com.bratetix.player.database.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bratetix.player.api.model.CpmColor;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import api.converter.IdObjectConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CpmPlaylist$$JsonObjectMapper extends JsonMapper<CpmPlaylist> {
	/**
	 * Mappers are looked up once when the class loads and are shared by every parse and serialize
	 * call.
	 */
	private static final JsonMapper<CpmDataModel> parentObjectMapper = LoganSquare.mapperFor(CpmDataModel.class);
	protected static final IdObjectConverter idConverter = new IdObjectConverter();
	private static final JsonMapper<CpmColor> colorMapper = LoganSquare.mapperFor(CpmColor.class);

	private static final JsonMapper<CpmStory> storyMapper = LoganSquare.mapperFor(CpmStory.class);

	@Override
	public CpmPlaylist parse(JsonParser jp) throws IOException {
		CpmPlaylist object = new CpmPlaylist();
		if (jp.getCurrentToken() == null) {
			jp.nextToken();
		}
		if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
			jp.skipChildren();
			return null;
		}
		while (jp.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jp.getCurrentName();
			jp.nextToken();
			parseField(object, fieldName, jp);
			// Skips any value parseField did not consume, keeping the parser on field-name
			// boundaries.
			jp.skipChildren();
		}
		// Runs once after all fields are read, so the position of "color" in the JSON does not
		// matter.
		object.applyColor();
		return object;
	}

	@Override
	public void parseField(CpmPlaylist object, String fieldName, JsonParser jp) throws IOException {
		if ("color".equals(fieldName)) {
			object.color = colorMapper.parse(jp);
		} else if ("content".equals(fieldName)) {
			object.description = jp.getValueAsString(null);
		} else if ("id".equals(fieldName)) {
			object.guid = jp.getValueAsString(null);
		} else if ("image".equals(fieldName)) {
			object.imageId = idConverter.readId(jp);
		} else if ("stories".equals(fieldName)) {
			// A non-array value such as JSON null sets stories to null rather than leaving an
			// earlier list.
			if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<CpmStory> storyList = new ArrayList<CpmStory>();
				// Elements are kept in JSON order, which save later turns into each story's
				// sortNum.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					storyList.add(storyMapper.parse(jp));
				}
				object.stories = storyList;
			} else {
				object.stories = null;
			}
		} else if ("teaser".equals(fieldName)) {
			object.teaser = jp.getValueAsString(null);
		} else if ("title".equals(fieldName)) {
			object.title = jp.getValueAsString(null);
		} else {
			parentObjectMapper.parseField(object, fieldName, jp);
		}
	}

	@Override
	public void serialize(CpmPlaylist object, JsonGenerator jgen,
			boolean writeStartAndEnd) throws IOException {
		// object must be non-null.
		if (writeStartAndEnd) {
			jgen.writeStartObject();
		}
		// Null fields are left out rather than written as JSON null.
		if (object.color != null) {
			jgen.writeFieldName("color");
			colorMapper.serialize(object.color, jgen, true);
		}
		if (object.description != null) {
			jgen.writeStringField("content", object.description);
		}
		if (object.guid != null) {
			jgen.writeStringField("id", object.guid);
		}
		idConverter.writeId(object.imageId, "image", true, jgen);
		List<CpmStory> stories = object.stories;
		if (stories != null) {
			jgen.writeFieldName("stories");
			jgen.writeStartArray();
			for (CpmStory story : stories) {
				// Null entries are dropped, so the written array can be shorter than the list.
				if (story != null) {
					storyMapper.serialize(story, jgen, true);
				}
			}
			jgen.writeEndArray();
		}
		if (object.teaser != null) {
			jgen.writeStringField("teaser", object.teaser);
		}
		if (object.title != null) {
			jgen.writeStringField("title", object.title);
		}

		// Base-class fields are added inside the same object, which is why writeStartAndEnd is
		// false.
		parentObjectMapper.serialize(object, jgen, false);
		if (writeStartAndEnd) {
			jgen.writeEndObject();
		}
	}
}
