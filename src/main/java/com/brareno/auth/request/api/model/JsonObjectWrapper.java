package com.brareno.auth.request.api.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * Holds a free-form JSON object (filled by PPGsonManager's deserializer). The object is transient
 * because JsonObject is not Serializable, so it is lost when the holder goes through an Intent.
 */
public class JsonObjectWrapper implements Serializable {
    private transient JsonObject jsonObject;

    public JsonObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * String.valueOf gives "null" when the object was never set or was dropped by serialization,
     * instead of throwing.
     */
    @Override
    public String toString() {
        return String.valueOf(jsonObject);
    }
}
