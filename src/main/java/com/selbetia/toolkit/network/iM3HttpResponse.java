/*
 * Adapters fill each response through the package-private setters, and callers read it back
 * through the public getters. The status is mapped to a listed constant, so a code outside the
 * enum, or one never set, reads as null. Headers arrive either as a ready map or as Apache Header
 * objects merged by name.
 */
package com.selbetia.toolkit.network;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The outcome of one request made through an {@link iM3HttpAdapter}: the status (null when no
 * response or an unlisted code came back), a connection error, the headers and either the whole
 * body or, when streaming, the open stream.
 */
public class iM3HttpResponse {

	public enum ConnectionError {
		NONE, NO_NETWORK, TIMEOUT, UNKNOWN
	}

	public enum iM3HttpStatus {
		PROCESSING(102),
		OK(200),
		CREATED(201),
		NO_CONTENT(204),
		FOUND(302),
		NOT_MODIFIED(304),
		BAD_REQUEST(400),
		UNAUTHORIZED(401),
		FORBIDDEN(403),
		NOT_FOUND(404),
		CONFLICT(409),
		INTERNAL_SERVER_ERROR(500);

		private final int mCode;

		iM3HttpStatus(int code) {
			mCode = code;
		}

		public int getCode() {
			return mCode;
		}

		/**
		 * Linear search over the constants; an unlisted code such as 418 gives null rather than an
		 * error.
		 */
		static iM3HttpStatus fromCode(int code) {
			for (iM3HttpStatus status : values()) {
				if (status.mCode == code) {
					return status;
				}
			}
			return null;
		}
	}

	private iM3HttpStatus mStatusCode;
	/**
	 * Starts at NONE, so connectionError() stays false until an adapter reports a failure.
	 */
	private ConnectionError mConnectionError = ConnectionError.NONE;
	private Map<String, List<String>> mHeaderFields;
	private byte[] mRawBody;
	private InputStream mInputStream;

	void setStatusCode(int statusCode) {
		mStatusCode = iM3HttpStatus.fromCode(statusCode);
	}

	public iM3HttpStatus getStatusCode() {
		return mStatusCode;
	}

	void setConnectionError(ConnectionError connectionError) {
		mConnectionError = connectionError;
	}

	public ConnectionError getConnectionError() {
		return mConnectionError;
	}

	/**
	 * True for every kind other than NONE, UNKNOWN included.
	 */
	public boolean connectionError() {
		return mConnectionError != ConnectionError.NONE;
	}

	void setHeaderFields(Map<String, List<String>> headerFields) {
		mHeaderFields = headerFields;
	}

	void setHeaderFields(Header[] headers) {
		// Repeated names share one list in arrival order, e.g. two Set-Cookie headers give one key
		// with two values. The LinkedHashMap keeps names in first-seen order, and names are
		// compared case-sensitively, so "Set-Cookie" and "set-cookie" become separate keys.
		Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
		for (Header header : headers) {
			List<String> values = fields.get(header.getName());
			if (values == null) {
				values = new ArrayList<String>();
				fields.put(header.getName(), values);
			}
			values.add(header.getValue());
		}
		mHeaderFields = fields;
	}

	public Map<String, List<String>> getHeaderFields() {
		return mHeaderFields;
	}

	void setRawBody(byte[] rawBody) {
		mRawBody = rawBody;
	}

	/**
	 * The body decoded as UTF-8, or null when there was none.
	 */
	public String getBody() {
		return mRawBody == null ? null : new String(mRawBody, Charset.forName("UTF-8"));
	}

	void setInputStream(InputStream inputStream) {
		mInputStream = inputStream;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}
}
