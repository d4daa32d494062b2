/*
 * Immutable status of a finished API call, holding the HTTP status code, the mapped error type and
 * the server message, copied from a BaseResponse.
 */
package com.selbetia.passconnect.api;

import com.selbetia.passconnect.api.constants.HttpStatusCode;
import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.passconnect.api.response.BaseResponse;

public final class PMStatus {

    private final HttpStatusCode mHttpStatusCode;
    private final PMTypes.ErrorType mErrorCode;
    private final String mMessage;

    public PMStatus(BaseResponse baseResponse) {
        this(baseResponse.getStatusCode(), baseResponse.getErrorCode(), baseResponse.getMessage());
    }

    @SuppressWarnings("WeakerAccess")
    protected PMStatus(HttpStatusCode httpStatusCode, PMTypes.ErrorType errorCode, String message) {
        mHttpStatusCode = httpStatusCode;
        mErrorCode = errorCode;
        if(mErrorCode != null) {
            mMessage = message;
        } else {
            mMessage = null;
        }
    }

    public HttpStatusCode getStatusCode() {
        return mHttpStatusCode;
    }

    public PMTypes.ErrorType getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
