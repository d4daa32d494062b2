/*
 * Reads and writes single values in the application's shared preferences, fetched from MainApp on
 * every call. Writes go through apply, so they take effect in memory at once and reach storage
 * asynchronously. String lists are stored as one JSON array string under a single key.
 */
package com.selbetia.passconnect.utils;

import android.content.SharedPreferences;

import com.selbetia.passconnect.MainApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefHelper {

    public static void putString(String key, String val) {
        SharedPreferences.Editor editor = MainApp.getInstance().getPreferences().edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static void putBoolean(String key, boolean val) {
        SharedPreferences.Editor editor = MainApp.getInstance().getPreferences().edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    /**
     * Serializes the list to a JSON array string, e.g. the list a, b is stored as ["a","b"]. A
     * null list throws NullPointerException in the loop.
     */
    public static void putStringList(String key, List<String> val) {
        JSONArray stringArray = new JSONArray();
        for (String s : val) {
            stringArray.put(s);
        }

        SharedPreferences.Editor editor = MainApp.getInstance().getPreferences().edit();
        editor.putString(key, stringArray.toString());
        editor.apply();
    }

    public static String getString(String key, String defVal) {
        return MainApp.getInstance().getPreferences().getString(key, defVal);
    }

    public static boolean getBoolean(String key, boolean defVal) {
        return MainApp.getInstance().getPreferences().getBoolean(key, defVal);
    }

    /**
     * Returns defVal when the key is absent or its value does not parse as a JSON array. A
     * successful parse yields a fresh ArrayList in place of the default.
     */
    public static List<String> getStringList(String key, List<String> defVal) {
        List<String> list = defVal;

        String prefVal = MainApp.getInstance().getPreferences().getString(key, null);

        if (prefVal != null) {
            try {
                JSONArray jsonArray = new JSONArray(prefVal);
                List<String> parsed = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    parsed.add(jsonArray.getString(i));
                }
                list = parsed;
            } catch (JSONException e) {
                // ignore
            }
        }

        return list;
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = MainApp.getInstance().getPreferences().edit();
        editor.remove(key);
        editor.apply();
    }
}
