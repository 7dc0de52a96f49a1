/*
 * Parses JSON into the given class and returns null instead of throwing when parsing or the cast
 * fails.
 */
package com.brametro.Utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public class CGson {
    public <T> T fromJson(String json, Class<T> classOfT) {
        T object;
        try {
            object = new Gson().fromJson(json, (Type) classOfT);
            // wrap lets primitive classes such as int.class cast the boxed result that Gson
            // returns.
            object = Primitives.wrap(classOfT).cast(object);
        } catch (Exception e) {
            Log.e("CGson", "fromJson: " + e.getMessage());
            return null;
        }
        return object;
    }
}
