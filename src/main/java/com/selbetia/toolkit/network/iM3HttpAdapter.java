package com.selbetia.toolkit.network;

import java.util.Map;

/**
 * One way of making HTTP requests; {@link iM3HttpClient} sends every call through the adapter
 * chosen in init.
 */
interface iM3HttpAdapter {

	String TAG = "iM3HttpAdapter";

	String getUserAgent();

	void setUserAgent(String userAgent);

	int getConnectionTimeout();

	void setConnectionTimeout(int timeoutMilliseconds);

	int getReadTimeout();

	void setReadTimeout(int timeoutMilliseconds);

	iM3HttpResponse head(String url, Map<String, String> headers, boolean streamBody);

	iM3HttpResponse get(String url, Map<String, String> headers, boolean streamBody);

	iM3HttpResponse post(String url, String body, Map<String, String> headers, boolean streamBody);

	iM3HttpResponse put(String url, String body, Map<String, String> headers, boolean streamBody);

	iM3HttpResponse delete(String url, Map<String, String> headers, boolean streamBody);

	void destroy();
}
