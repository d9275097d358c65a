// Stand-in for a Gson alias library (not served): JSON through Gson.
package com.serial.json;

import com.google.gson.Gson;

public final class JsonSerializer {
    public String toJson(Object o) {
        return new Gson().toJson(o);
    }
}
