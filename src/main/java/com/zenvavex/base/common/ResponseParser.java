package com.zenvavex.base.common;

import android.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvarex.json.mapping.annotation.JsonKey;
import com.ralvarex.json.parse.annotation.JsonNestedField;
import com.ralvarex.parser.json.annotation.JsonField;
import com.ralvarex.parser.json.annotation.ParasCollectionProper;
import com.ralvarex.parser.json.annotation.ParasComplexProper;
import com.ralvarex.parser.json.annotation.ParasNameProper;
import com.zenvavex.base.bean.Professional;
import com.zenvavex.base.bean.Remind;
import com.zenvavex.base.bean.University;
import com.zenvavex.base.bean.User;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "data" of a server response (the JSON that ApiClient.parseResponse hands on) into
 * the old beans. A bean field is read from the JSON key of its name, or where its annotation
 * says: a key (and the object holding it) for JsonKey, JsonNestedField and ParasNameProper; an
 * object or a list of objects of className for the JsonObjectField, JsonListField,
 * ParasComplexProper, ParasCollectionProper and JsonField annotations.
 */
public final class ResponseParser {

    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);

    private ResponseParser() {
    }

    /** data: an array of reminds. */
    public static List<Remind> parseReminds(String json) {
        return toList(data(json), Remind.class);
    }

    /** data: {"show_num", "version", "url"}; gives (show_num, (version, url)). */
    public static Pair<Integer, Pair<String, String>> parseHomePics(String json) {
        JsonNode data = data(json);
        return new Pair<>(data.path("show_num").asInt(), new Pair<>(data.path("version").asText(""), data.path("url").asText("")));
    }

    /** data: {"schools": [universities], "majors": [professionals]}. */
    public static Pair<List<University>, List<Professional>> parseConditions(String json) {
        JsonNode data = data(json);
        return new Pair<>(toList(data.path("schools"), University.class), toList(data.path("majors"), Professional.class));
    }

    /** The user that a user info response holds as its data. */
    public static User parseUser(String json) {
        return toBean(data(json), User.class);
    }

    /** The "data" member of a response. */
    public static JsonNode data(String json) {
        try {
            return mapper.readTree(json).path("data");
        } catch (IOException e) {
            throw new IllegalArgumentException("not JSON: " + json, e);
        }
    }

    public static <T> List<T> toList(JsonNode array, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (JsonNode item : array) list.add(toBean(item, type));
        return list;
    }

    public static <T> T toBean(JsonNode node, Class<T> type) {
        if (node == null || node.isMissingNode() || node.isNull()) return null;
        try {
            T bean = type.newInstance();
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                read(node, field, bean);
            }
            return bean;
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException("cannot read " + type.getSimpleName() + " from " + node, e);
        }
    }

    private static void read(JsonNode node, Field field, Object bean) throws ReflectiveOperationException, IOException {
        String key = field.getName();
        String parent = "";
        String className = "";
        JsonKey jsonKey = field.getAnnotation(JsonKey.class);
        JsonNestedField nested = field.getAnnotation(JsonNestedField.class);
        ParasNameProper nameProper = field.getAnnotation(ParasNameProper.class);
        com.ralvarex.json.mapping.annotation.JsonObjectField object1 = field.getAnnotation(com.ralvarex.json.mapping.annotation.JsonObjectField.class);
        com.ralvarex.json.parse.annotation.JsonObjectField object2 = field.getAnnotation(com.ralvarex.json.parse.annotation.JsonObjectField.class);
        com.ralvarex.json.mapping.annotation.JsonListField list1 = field.getAnnotation(com.ralvarex.json.mapping.annotation.JsonListField.class);
        com.ralvarex.json.parse.annotation.JsonListField list2 = field.getAnnotation(com.ralvarex.json.parse.annotation.JsonListField.class);
        ParasComplexProper complex = field.getAnnotation(ParasComplexProper.class);
        ParasCollectionProper collection = field.getAnnotation(ParasCollectionProper.class);
        JsonField jsonField = field.getAnnotation(JsonField.class);
        if (jsonKey != null) { key = jsonKey.name(); parent = jsonKey.parent(); }
        if (nested != null) { key = nested.key(); parent = nested.parent(); }
        if (nameProper != null) { key = nameProper.key(); parent = nameProper.parent(); }
        if (object1 != null) { key = object1.key(); className = object1.className(); }
        if (object2 != null) { key = object2.key(); className = object2.className(); }
        if (list1 != null) { key = list1.key(); className = list1.className(); }
        if (list2 != null) { key = list2.key(); className = list2.className(); }
        if (complex != null) { key = complex.key(); className = complex.className(); }
        if (collection != null) { key = collection.key(); className = collection.className(); }
        if (jsonField != null) { key = jsonField.name(); className = jsonField.className(); }

        JsonNode value = (parent.isEmpty() ? node : node.path(parent)).path(key);
        if (value.isMissingNode() || value.isNull()) return;
        // User's text "school" and its University (also key "school"): an object there
        // fills the University field, never the text; a text fills the text, never the University
        if (value.isContainerNode() ? field.getType() == String.class : !className.isEmpty()) return;
        if (!className.isEmpty()) {
            Class<?> type = Class.forName(className);
            field.set(bean, List.class.isAssignableFrom(field.getType()) ? toList(value, type) : toBean(value, type));
        } else if (value.isContainerNode() && isBeanOfThisApp(field.getType())) {
            field.set(bean, toBean(value, field.getType()));
        } else {
            field.set(bean, mapper.readerFor(mapper.constructType(field.getGenericType())).readValue(value));
        }
    }

    private static boolean isBeanOfThisApp(Class<?> type) {
        return type.getName().startsWith("com.zenvavex.base.bean.");
    }
}
