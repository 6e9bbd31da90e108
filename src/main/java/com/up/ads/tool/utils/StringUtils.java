/*
 * Two small helpers: one writes a string to the app's private storage as UTF-8, and the other
 * renders a string map as JSON text.
 */
package com.up.ads.tool.utils;

import android.content.Context;

import com.up.ads.tool.LogHelper;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class StringUtils {
    /** Writes the text to the app's private file {@code name}, replacing it. */
    public static void saveStringToFile(Context context, String name, String data) {
        // MODE_PRIVATE truncates an existing file. An IOException is only logged, so the caller
        // cannot tell whether the write succeeded.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogHelper.w("cannot save " + name + ": " + e);
        }
    }

    /** @return the map as a JSON object, "{}" for null */
    public static String convertMapToJson(HashMap<String, String> map) {
        // Example: {a=1} gives {"a":"1"}, and an empty map gives "{}" just as null does.
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
