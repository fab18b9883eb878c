package com.fenvitix.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

/**
 * An object written as JSON from its public fields marked @JsonProp (null fields left out); a
 * list marked @JsonList is an array, of objects when its elements are JsonSerializable.
 */
public abstract class JsonSerializable {
    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }

    private JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
            if (prop == null || value == null) {
                continue;
            }
            if (field.getAnnotation(JsonList.class) != null) {
                JSONArray array = new JSONArray();
                for (Object element : (List<?>) value) {
                    array.put(element instanceof JsonSerializable ? ((JsonSerializable) element).toJSONObject() : element);
                }
                value = array;
            } else if (value instanceof JsonSerializable) {
                value = ((JsonSerializable) value).toJSONObject();
            }
            json.put(prop.value(), value);
        }
        return json;
    }
}
