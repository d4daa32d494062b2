/*
 * Callbacks a PMConnection uses to report its start, its successful body, a failure or a
 * cancellation.
 */
package com.selbetia.passconnect.api;

public interface PMConnectionListener<Response> {
    void onStarted(PMConnection<Response> connection);
    void onCompleted(Response response);
    void onFailed(PMError error);
    void onCanceled();
}
