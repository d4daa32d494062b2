package com.selbetia.toolkit.network;

import java.util.HashMap;
import java.util.Map;

/**
 * Static front for HTTP calls. init picks the adapter that every later call goes through; each call
 * adds Content-Type and Accept for its {@link ContentType} to a copy of the caller's headers, unless
 * the caller set them, and reads the whole body.
 */
public final class iM3HttpClient {

	public enum Adapter {
		APACHE, HTTP_URL_CONNECTION
	}

	private static iM3HttpAdapter sAdapter;

	private iM3HttpClient() {
	}

	/**
	 * Replaces the current adapter, destroying the old one; timeouts and user agent start from the
	 * new adapter's defaults.
	 */
	public static void init(Adapter adapter) {
		if (sAdapter != null) {
			sAdapter.destroy();
		}
		sAdapter = (adapter == Adapter.APACHE) ? new iM3ApacheHttpAdapter() : new iM3HttpUrlConnectionAdapter();
	}

	public static void setConnectionTimeout(int timeoutMilliseconds) {
		sAdapter.setConnectionTimeout(timeoutMilliseconds);
	}

	public static iM3HttpResponse get(String url, Map<String, String> headers) {
		return sAdapter.get(url, headers, false);
	}

	public static iM3HttpResponse get(String url, ContentType contentType, Map<String, String> headers) {
		return sAdapter.get(url, withContentType(contentType, headers), false);
	}

	public static iM3HttpResponse post(String url, String body, ContentType contentType, Map<String, String> headers) {
		return sAdapter.post(url, body, withContentType(contentType, headers), false);
	}

	public static iM3HttpResponse put(String url, String body, ContentType contentType, Map<String, String> headers) {
		return sAdapter.put(url, body, withContentType(contentType, headers), false);
	}

	public static iM3HttpResponse delete(String url, ContentType contentType, Map<String, String> headers) {
		return sAdapter.delete(url, withContentType(contentType, headers), false);
	}

	private static Map<String, String> withContentType(ContentType contentType, Map<String, String> headers) {
		Map<String, String> result = (headers == null) ? new HashMap<String, String>() : new HashMap<String, String>(headers);
		if (contentType != null) {
			if (!result.containsKey("Content-Type")) {
				result.put("Content-Type", contentType.getValue());
			}
			if (!result.containsKey("Accept")) {
				result.put("Accept", contentType.getValue());
			}
		}
		return result;
	}
}
