package com.ralvarex.util.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenvavex.base.common.ResponseParser;

import java.io.IOException;

/** A JSON text, read into beans (the field names and annotations as ResponseParser reads them). */
public class JsonParser<T> {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final String json;

    public JsonParser(String json) {
        this.json = json;
    }

    /** The bean of type at key, or of the whole text for key "". */
    public T parse(String key, Class<T> type) throws IOException {
        JsonNode node = MAPPER.readTree(json);
        return ResponseParser.toBean(key.isEmpty() ? node : node.path(key), type);
    }
}
