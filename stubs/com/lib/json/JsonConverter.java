// Stand-in for a Gson alias library (not served): JSON through Gson.
package com.lib.json;

import com.google.gson.Gson;

public final class JsonConverter {
    private final Gson gson = new Gson();

    public String toJson(Object o) {
        return gson.toJson(o);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
