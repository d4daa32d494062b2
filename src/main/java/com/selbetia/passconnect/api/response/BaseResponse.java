/*
 * Base for the API responses. It holds the HTTP status, a typed error code and an error message,
 * and supplies the Gson instance that each subclass's fromJson uses. It also wraps itself in a
 * PMStatus on request.
 */
package com.selbetia.passconnect.api.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selbetia.passconnect.api.PMFieldNamingStrategy;
import com.selbetia.passconnect.api.PMStatus;
import com.selbetia.passconnect.api.PMTypeAdapterFactory;
import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.toolkit.network.iM3HttpResponse;

public abstract class BaseResponse {
    private HttpStatusCode mHttpStatusCode;
    private PMTypes.ErrorType mErrorCode;
    private String mMessage;

    public HttpStatusCode getStatusCode() {
        return mHttpStatusCode;
    }

    public void setHttpStatusCode(iM3HttpResponse.iM3HttpStatus httpStatus) {
        // Converts the toolkit's status into the API's own HttpStatusCode through getByStatusCode.
        mHttpStatusCode = HttpStatusCode.getByStatusCode(httpStatus);
    }

    public PMTypes.ErrorType getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        // The message is reported only when an error code is present; a message with no error code
        // yields null.
        return mErrorCode != null ? mMessage : null;
    }

    public PMStatus getStatus() {
        // Builds a new PMStatus on each call instead of caching one.
        return new PMStatus(this);
    }

    /**
     * Builds a new Gson on every call, registering PMTypeAdapterFactory and PMFieldNamingStrategy
     * so each response class maps JSON the same way.
     */
    protected static Gson getGson() {
        GsonBuilder builder = new GsonBuilder()
                .registerTypeAdapterFactory(new PMTypeAdapterFactory())
                .setFieldNamingStrategy(new PMFieldNamingStrategy());
        return builder.create();
    }
}
