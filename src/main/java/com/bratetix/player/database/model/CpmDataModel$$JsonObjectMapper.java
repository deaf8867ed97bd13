/*
 * A base mapper with no fields of its own. The subclass mappers route unknown keys to parseField,
 * which ignores them, and call serialize with writeStartAndEnd false, so nothing is added.
 */
package com.bratetix.player.database.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class CpmDataModel$$JsonObjectMapper extends JsonMapper<CpmDataModel> {

    @Override
    public CpmDataModel parse(JsonParser jsonParser) throws IOException {
            // The model is abstract, so no instance is built here.
            return null;
    }

    @Override
    public void parseField(CpmDataModel instance, String fieldName, JsonParser jsonParser) throws IOException {
        
    }

    @Override
    public void serialize(CpmDataModel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
