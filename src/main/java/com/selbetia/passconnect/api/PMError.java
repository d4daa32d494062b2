/*
 * Wraps a failed HTTP reply and, when its body is JSON with Message and ErrorCode keys, extracts
 * the server's message and maps the code to a PMTypes.ErrorType; the raw reply is always kept.
 */
package com.selbetia.passconnect.api;

import com.selbetia.passconnect.api.constants.PMTypes;
import com.selbetia.toolkit.network.iM3HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class PMError {

    private iM3HttpResponse mHttpResponse;
    private PMTypes.ErrorType mErrorCode;
    private String mMessage;

    public PMError(final iM3HttpResponse iM3HttpResponse) {
        if (iM3HttpResponse.getBody() != null) {
            try {
                JSONObject jsonObject = new JSONObject(iM3HttpResponse.getBody());
                final String message = jsonObject.getString("Message");
                final int errorCode = jsonObject.getInt("ErrorCode");

                // The literal text "null" in the body becomes Java null; any other message is kept
                // unchanged.
                mMessage = (message == null || !message.equals("null") ? message : null);
                mErrorCode = PMTypes.ErrorType.getById(errorCode);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        mHttpResponse = iM3HttpResponse;
    }

    public iM3HttpResponse getHttpResponse() {
        return mHttpResponse;
    }

    public PMTypes.ErrorType getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
