/*
 * Gson adapter base that stores a PMTypes.BaseType as its bare integer id and rebuilds the value
 * from that id through the subclass's getType; JSON null maps to Java null in both directions.
 */
package com.selbetia.passconnect.api;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.selbetia.passconnect.api.constants.PMTypes;

import java.io.IOException;

/**
 * The adapter is typed on BaseType rather than T, so every subclass writes values the same way and
 * only supplies the id lookup.
 */
abstract class PMBaseTypeAdapter<T extends PMTypes.BaseType> extends TypeAdapter<PMTypes.BaseType> {
    @Override
    public PMTypes.BaseType read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        } else {
            // nextInt fails on a non-numeric token; what an unknown id yields is left to the
            // subclass lookup.
            return getType(in.nextInt());
        }
    }

    @Override
    public void write(JsonWriter out, PMTypes.BaseType value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(value.getId());
        }
    }

    protected abstract T getType(int id);
}
