/*
 * Gson naming rule: a field's JSON name is its SerializedName value when annotated, otherwise the
 * Java field name with a single leading lowercase m removed.
 */
package com.selbetia.passconnect.api;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.annotations.SerializedName;
import com.selbetia.toolkit.utils.iM3Logger;

import java.lang.reflect.Field;
import java.util.regex.Pattern;

public class PMFieldNamingStrategy implements FieldNamingStrategy {
    /**
     * Anchored to the start and applied with replaceFirst, so mMessage becomes Message, and any
     * field starting with m loses it, so mode would become ode.
     */
    private static final Pattern PATTERN = Pattern.compile("^[m]");
    @Override
    public String translateName(Field f) {
        final String name;
        if (f.isAnnotationPresent(SerializedName.class)) {
            name = f.getAnnotation(SerializedName.class).value();
            iM3Logger.info("Annotation name: " + name);
        } else {
            name = PATTERN.matcher(f.getName()).replaceFirst("");
        }

        return name;
    }
}
