/*
 * Sends HTTP requests through a lazily created AndroidHttpClient and wraps each result in an
 * iM3HttpResponse. The user-agent and timeout setters write into one shared parameter set, which
 * httpRequest attaches to every request it executes. Each verb method logs its URL, headers and
 * any body, builds the matching Apache request and hands it to httpRequest. httpRequest adds the
 * headers, executes the request, and either passes the response stream through or reads the whole
 * body. Failures are logged and reported as an UNKNOWN connection error instead of being thrown,
 * and destroy closes the client when the caller is done.
 */
package com.selbetia.toolkit.network;

import android.net.http.AndroidHttpClient;

import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3NetHelper;

import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 
 * Implementation of the {@link iM3HttpAdapter} interface using Apache HTTP.
 *
 */
final class iM3ApacheHttpAdapter implements iM3HttpAdapter {

	/**
	 * Holds the user agent and both timeouts; since httpRequest sets it on every request, a setter
	 * call affects all requests made after it.
	 */
	private final HttpParams mHttpParams = new BasicHttpParams();
	
	/** The instance of {@link AndroidHttpClient} used by the tool */
	private AndroidHttpClient mHttpClient = null;
	
	public iM3ApacheHttpAdapter() {
	}
	
	@Override
	public String getUserAgent() {
		return HttpProtocolParams.getUserAgent(mHttpParams);
	}
	
	@Override
	public void setUserAgent(String userAgentString) {
		HttpProtocolParams.setUserAgent(mHttpParams, userAgentString);
	}
	
	@Override
	public int getConnectionTimeout() {
		return HttpConnectionParams.getConnectionTimeout(mHttpParams);
	}
	
	@Override
	public void setConnectionTimeout(int timeoutMilliseconds) {
		HttpConnectionParams.setConnectionTimeout(mHttpParams, timeoutMilliseconds);
	}
	
	@Override
	public int getReadTimeout() {
		// The read timeout is the socket timeout, the longest wait for incoming data once a
		// connection is open.
		return HttpConnectionParams.getSoTimeout(mHttpParams);
	}
	
	@Override
	public void setReadTimeout(int timeoutMilliseconds) {
		HttpConnectionParams.setSoTimeout(mHttpParams, timeoutMilliseconds);
		
	}
	
	private HttpClient getHttpClient() {
		if (mHttpClient == null) {
			// Created on the first request using whatever user agent is set at that moment; the
			// same instance is reused for every later request.
			mHttpClient = AndroidHttpClient.newInstance(getUserAgent());
		}
		
		return mHttpClient;
	}
	
	// Public Interface Methods
	// *************************************************************************************************************************
	@Override
	public iM3HttpResponse head(String httpUrl, Map<String, String> httpHeaders, boolean streamData) {
		iM3HttpLogger.logRequestUrl(TAG, "HEAD", httpUrl);
		iM3HttpLogger.logRequestHeaders(TAG, "HEAD", httpHeaders);
		
		return httpRequest(new HttpHead(httpUrl), httpHeaders, streamData);
	}

	@Override
	public iM3HttpResponse get(String httpUrl, Map<String, String> httpHeaders, boolean streamData) {
		iM3HttpLogger.logRequestUrl(TAG, "GET", httpUrl);
		iM3HttpLogger.logRequestHeaders(TAG, "GET", httpHeaders);
		
		return httpRequest(new HttpGet(httpUrl), httpHeaders, streamData);
	}

	@Override
	public iM3HttpResponse post(String httpUrl, String httpRequestBody, Map<String, String> httpHeaders, boolean streamData) {
		iM3HttpLogger.logRequestUrl(TAG, "POST", httpUrl);
		iM3HttpLogger.logRequestHeaders(TAG, "POST", httpHeaders);
		iM3HttpLogger.logRequestBody(TAG, "POST", httpRequestBody);
		
		HttpPost post = new HttpPost(httpUrl);

		// Attach post body to request if it's not null
		if (httpRequestBody != null) {
			// If the UTF-8 entity cannot be built, the error is logged and the request still goes
			// out, only without a body.
			try {
				StringEntity entity = new StringEntity(httpRequestBody, "UTF-8");
				post.setEntity(entity);
			} catch (UnsupportedCharsetException e) {
				iM3Logger.errorThrowable(TAG, e);
			}
		}
		
		return httpRequest(post, httpHeaders, streamData);
	}

	@Override
	public iM3HttpResponse put(String httpUrl, String httpRequestBody, Map<String, String> httpHeaders, boolean streamData) {
		iM3HttpLogger.logRequestUrl(TAG, "PUT", httpUrl);
		iM3HttpLogger.logRequestHeaders(TAG, "PUT", httpHeaders);
		iM3HttpLogger.logRequestBody(TAG, "PUT", httpRequestBody);
		
		HttpPut put = new HttpPut(httpUrl);
		
		// Attach put body to request if it's not null
		if (httpRequestBody != null) {
			// Same handling as POST: on an entity failure the PUT is sent with no body.
			try {
				StringEntity entity = new StringEntity(httpRequestBody, "UTF-8");
				put.setEntity(entity);
			} catch (UnsupportedCharsetException e) {
				iM3Logger.errorThrowable(TAG, e);
			}
		}
		
		return httpRequest(put, httpHeaders, streamData);
	}

	@Override
	public iM3HttpResponse delete(String httpUrl, Map<String, String> httpHeaders, boolean streamData) {
		iM3HttpLogger.logRequestUrl(TAG, "DELETE", httpUrl);
		iM3HttpLogger.logRequestHeaders(TAG, "DELETE", httpHeaders);
		
		return httpRequest(new HttpDelete(httpUrl), httpHeaders, streamData);
	}
	
	// *************************************************************************************************************************
	
	// *************************************************************************************************************************
	/**
	 * Generate the response given the URL and required data
	 * @param httpRequest The request to execute
	 * @param httpHeaders The http headers to add to the request
	 * @param streamData Whether to hand the response stream over instead of reading the body
	 * @return {@link iM3HttpResponse} containing the response
	 */
	private iM3HttpResponse httpRequest(HttpRequestBase httpRequest, Map<String, String> httpHeaders, boolean streamData) {
		// Add http headers to the request
		if (httpHeaders != null) {
			// setHeader replaces any earlier header of the same name, so each map key yields
			// exactly one request header.
			for (String headerField : httpHeaders.keySet()) {
				httpRequest.setHeader(headerField, httpHeaders.get(headerField));
			}
			
		}
		
		iM3HttpResponse httpResponse = new iM3HttpResponse();

		try {
			// Attaching the shared params here makes the current timeouts and user agent govern
			// this request.
			httpRequest.setParams(mHttpParams);
			
			org.apache.http.HttpResponse response = this.getHttpClient().execute(httpRequest);

			// A response without an entity (HEAD, 204) yields no stream and an empty body.
			HttpEntity responseEntity = response.getEntity();
			InputStream is = responseEntity != null ? responseEntity.getContent() : null;

			httpResponse.setStatusCode(response.getStatusLine().getStatusCode());
			httpResponse.setHeaderFields(response.getAllHeaders());
			
			iM3HttpLogger.logResponseStatus(TAG, httpRequest.getMethod(), response.getStatusLine().toString());
			iM3HttpLogger.logResponseHeaders(TAG, httpRequest.getMethod(), response.getAllHeaders());
			
			if (streamData) {
				// The open stream is handed over unread and is not closed here, leaving reading
				// and closing to the caller.
				httpResponse.setInputStream(is);
			} else {
				// Buffers the entire body in memory before returning, so a large response costs
				// its full size; getBody then reads from these bytes for logging.
				byte[] data = is != null ? iM3NetHelper.readAllBytes(is) : new byte[0];
				httpResponse.setRawBody(data);
				iM3HttpLogger.logResponseBody(TAG, httpRequest.getMethod(), httpResponse.getBody());
			} 

		} catch (Exception e) {
			// Any exception lands here, including timeouts and failures while reading the body; a
			// status code and headers set before the failure stay on the response next to the
			// UNKNOWN error.
			iM3Logger.warnThrowable(TAG, e);
			
			// TODO: Figure out how to determine when there is a response code
			httpResponse.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
		}

		return httpResponse;
	}
	// *************************************************************************************************************************
	
	@Override
	public void destroy() {	
		if (mHttpClient != null) {
			// Only a client that some request actually created is closed, which releases its
			// connections.
			mHttpClient.close();
		}
	}
}
