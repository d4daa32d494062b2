/*
 * Gives each request subclass a toJson method that serializes the runtime object, including its
 * subclass fields. It uses a Gson built on every call from the project's type adapter factory and
 * field naming strategy.
 */
package com.selbetia.passconnect.api.request;

import com.google.gson.GsonBuilder;
import com.selbetia.passconnect.api.PMFieldNamingStrategy;
import com.selbetia.passconnect.api.PMTypeAdapterFactory;

public abstract class BaseRequest {
    public String toJson() {
        return new GsonBuilder()
            .registerTypeAdapterFactory(new PMTypeAdapterFactory())
            .setFieldNamingStrategy(new PMFieldNamingStrategy())
            .create()
            .toJson(this);
    }
}
