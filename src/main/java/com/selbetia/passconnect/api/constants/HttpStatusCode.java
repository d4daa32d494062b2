package com.selbetia.passconnect.api.constants;

import android.util.SparseArray;

import com.selbetia.toolkit.network.iM3HttpResponse;

public enum HttpStatusCode {
    OK(200), // OK -means that everything went fine and the data should be in the body of the response
    CREATED(201), // Created - means when you create something this came back to notify the it performed successfully. This is most common with POST and PUT/PATCH actions.
    BAD_REQUEST(400), // Error Message - this is used to generate a more specific message in a JSON response body that can be parsed by the API consumer.
    UNAUTHORIZED(401), // Unauthorized - this will be the response when the authentication has failed.
    FORBIDDEN(403), // Forbidden - this is when the request is blocked under normal circumstances
    NOT_FOUND(404), // Not Found - 404 HTTP errors are used to indicate to the API consumer that their request could not find anything or your route is incorrect, which convey different things.
    /**
     * Zero is not a real HTTP status. It also acts as the fallback for any code not listed here,
     * so getByStatusCode(500) returns CONNECTION_ERROR as well.
     */
    CONNECTION_ERROR(0); // Or our special case, CONNECTION_ERROR

    private final int mStatusCode;
    /**
     * Keyed by the int status code. The static block fills it after every constant has been built,
     * so values() is complete by then.
     */
    private static final SparseArray<HttpStatusCode> MAP = new SparseArray<HttpStatusCode>();

    static {
        for (HttpStatusCode code : values()) {
            // If two constants ever shared a code, the later one would silently replace the
            // earlier one in the lookup.
            MAP.put(code.mStatusCode, code);
        }
    }

    HttpStatusCode(final int statusCode) {
        mStatusCode = statusCode;
    }

    /**
     * Gets the HTTP status code corresponding to a specific {@code HttpStatusCode}.  Note
     * that an {@code HttpStatusCode} is our enum class and does NOT directly correspond
     * to a HTTP status code (example:  {@code CONNECTION_ERROR} has an HTTP status code of
     * <code>0</code> by our definition, which is used when we really can't get an HTTP code
     * and in some cases $might$ produce be a duplicate code).
     *
     * @return {@link #mStatusCode}
     */
    public int getStatusCode() {
        return mStatusCode;
    }

    /**
     * Gets an {@code HttpStatusCode} by the int equivalent of its HTTP code (see
     * {@link #getStatusCode()}).
     *
     * @param statusCode the HTTP code of the code to get.
     *
     * @return the {@code HttpStatusCode} with the specific {@code statusCode}, or
     * {@link #CONNECTION_ERROR} if the actual or default status code wasn't found.
     */
    public static HttpStatusCode getByStatusCode(final int statusCode) {
        // Never returns null. Any code without a constant, for example 500 or 302, comes back as
        // CONNECTION_ERROR.
        return MAP.get(statusCode, CONNECTION_ERROR);
    }

    public static HttpStatusCode getByStatusCode(iM3HttpResponse.iM3HttpStatus status){
        // A null status keeps code at 0, so it resolves to CONNECTION_ERROR, the same result as an
        // unlisted code.
        int code = 0;
        if(status != null){
            code = status.getCode();
        }
        return MAP.get(code, CONNECTION_ERROR);
    }
}
