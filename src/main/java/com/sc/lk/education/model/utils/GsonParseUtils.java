/*
 * Turns a JSON string into an object of the given class using one shared Gson instance.
 */
package com.sc.lk.education.model.utils;

import com.google.gson.Gson;

public class GsonParseUtils {
    private static final Gson gson = new Gson();

    public static <T> T parseJSON(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
