package com.selbetia.toolkit.network;

import com.selbetia.toolkit.utils.iM3Logger;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Helper class for logging {@link iM3HttpAdapter} logging 
 *
 */
final class iM3HttpLogger {
	
	/**
	 * Default tag for the overloads that take no tag.
	 */
	private static final String TAG = iM3HttpLogger.class.getSimpleName();
	
	/** No instantiation */
	private iM3HttpLogger() {
		
	}
	
	protected static void logRequestUrl(String method, String requestUrl) {
		logRequestUrl(TAG, method, requestUrl);
	}
	
	protected static void logRequestUrl(String tag, String method, String requestUrl) {
		iM3Logger.verbose(tag, method + " request url: " + requestUrl);
	}
	
	protected static void logResponseStatus(String method, int statusCode) {
		logResponseStatus(TAG, method, statusCode);
	}
	
	protected static void logResponseStatus(String tag, String method, int statusCode) {
		logResponseStatus(tag, method, Integer.toString(statusCode));
	}
	
	protected static void logResponseStatus(String method, String statusCode) {
		logResponseStatus(TAG, method, statusCode);
	}
	
	protected static void logResponseStatus(String tag, String method, String statusCode) {
		iM3Logger.verbose(tag, method + " response status: " + statusCode);		
	}
	
	protected static void logRequestBody(String method, String requestBody) {
		logRequestBody(TAG, method, requestBody);
	}
	
	protected static void logRequestBody(String tag, String method, String requestBody) {
		iM3Logger.verbose(tag, method + " request body: " + requestBody);
	}
	
	protected static void logResponseBody(String method, String responseBody) {
		logResponseBody(TAG, method, responseBody);
	}
	
	protected static void logResponseBody(String tag, String method, String responseBody) {
		iM3Logger.verbose(tag, method + " response body: " + responseBody);
	}
	
	protected static void logRequestHeaders(String method, Map<String, String> headers) {
		logRequestHeaders(TAG, method, headers);
	}
	
	protected static void logRequestHeaders(String tag, String method, Map<String, String> headers) {
		// Logs nothing for a null or empty map.
		if (headers != null && headers.entrySet() != null && !headers.entrySet().isEmpty()) {
			iM3Logger.verbose(tag, method + " request headers:");
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				iM3Logger.verbose(tag, entry.getKey() + ": " + entry.getValue());
			}
		}
	}

	/**
	 * Log the provided response headers map. If the provided map is null or empty, do nothing.
	 * 
	 * @param method - The HTTP request method being used
	 * @param headers - {@link Map<String, List<String>}
	 */
	public static void logResponseHeaders(String method, Map<String, List<String>> headers) {
		logResponseHeaders(TAG, method, headers);
	}

	/**
	 * Log the provided response headers map. If the provided map is null or empty, do nothing.
	 * 
	 * @param method - The HTTP request method being used
	 * @param headers - {@link Map<String, List<String>}
	 */
	public static void logResponseHeaders(String tag, String method, Map<String, List<String>> headers) {
		// Logs nothing for a null or empty map.
		if (headers != null && headers.entrySet() != null && !headers.entrySet().isEmpty()) {
			iM3Logger.verbose(tag, method + " response headers:");

			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				// One line per value, so a header with several values prints several times.
				for (int i = 0; i < entry.getValue().size(); i++) {

					// Headers with null keys are skipped
					if (entry.getKey() != null) {
						iM3Logger.verbose(tag, entry.getKey() + ": "+ entry.getValue().get(i));
					}
				}
			}
		}
	}

	/**
	 * Log the provided response headers. If the provided array is null or empty, do nothing.
	 * 
	 * @param method - The HTTP request method being used
	 * @param headers - {@link Header[]}
	 */
	public static void logResponseHeaders(String method, Header[] headers) {
		logResponseHeaders(TAG, method, headers);
	}

	/**
	 * Log the provided response headers. If the provided array is null or empty, do nothing.
	 * 
	 * @param method - The HTTP request method being used
	 * @param headers - {@link Header[]}
	 */
	public static void logResponseHeaders(String tag, String method, Header[] headers) {
		// Logs nothing for a null or empty array.
		if (headers != null && headers.length > 0) {
			iM3Logger.verbose(tag, method + " response headers:");

			for (Header h : headers) {
				// Prints each parsed element of a header; a header value containing commas
				// is split across lines, and elements' parameters are not shown.
				for (int i = 0; i < h.getElements().length; i++) {
					iM3Logger.verbose(tag, h.getName() + ": " + h.getElements()[i].getName()
							+ (h.getElements()[i].getValue() != null ? "=" + h.getElements()[i].getValue() : ""));
				}
			}
		}
	}
}
