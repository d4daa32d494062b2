/*
 * Sends GET, POST, PUT and DELETE requests over java.net.HttpURLConnection and packs each outcome
 * into an iM3HttpResponse. Each of these four methods follows one path: open a connection with
 * this instance's timeouts, set the method and headers, write any body, read the status code and
 * header fields, then either hand the open input stream to the caller or read the whole body into
 * bytes. IOExceptions are caught and recorded on the response as a connection error. The user
 * agent is a static field, so it is shared by every instance, while the two timeouts belong to
 * each instance and apply only to connections opened after they are set.
 */
package com.selbetia.toolkit.network;

import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3NetHelper;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

final class iM3HttpUrlConnectionAdapter implements iM3HttpAdapter {

    //*************************************************************************************//
    //***                                                                               ***//
    //*** Instance Variables                                                             ***//
    //***                                                                               ***//
    //*************************************************************************************//
    private  static String sUserAgent = null;

    /**
     * Timeouts in milliseconds, handed to each new connection in openConnection; left at 0 they
     * mean wait forever, since HttpURLConnection treats 0 as no timeout.
     */
    private int mConnectionTimeout;
    private int mReadTimeout;


    //*************************************************************************************//
    //***                                                                               ***//
    //*** Public Methods                                                                 ***//
    //***                                                                               ***//
    //*************************************************************************************//
    @Override
    public String getUserAgent () {
        return sUserAgent;
    }

    @Override
    public void setUserAgent (String userAgent) {
        // Writes the static field, so the new user agent applies to requests from every instance
        // of this adapter, not just this one.
        sUserAgent = userAgent;
    }

    @Override
    public int getConnectionTimeout () {
        return mConnectionTimeout;
    }

    @Override
    public void setConnectionTimeout (int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    @Override
    public int getReadTimeout () {
        return mReadTimeout;
    }

    @Override
    public void setReadTimeout (int readTimeout) {
        mReadTimeout = readTimeout;
    }

    //*************************************************************************************//
    //***                                                                               ***//
    //*** HttpAdapter Interface Implementation                                          ***//
    //***                                                                               ***//
    //*************************************************************************************//
    @Override
    public iM3HttpResponse head (String url, Map<String, String> headers, boolean streamBody) {
        throw new UnsupportedOperationException("Not yet implemented: Bug Sam to write this.");
    }

    @Override
    public iM3HttpResponse get (String url, Map<String, String> headers, boolean streamBody) {
        // Declared outside the try so the finally block can reach it; the response is created up
        // front so every failure path still returns an object.
        HttpURLConnection connection = null;
        iM3HttpResponse response = new iM3HttpResponse();
        try {
            //Configure URL connection
            iM3HttpLogger.logRequestUrl(TAG, "GET", url);
            connection = openConnection(url, false);
            connection.setRequestMethod("GET");
            // setHeaders logs the connection's request method, so it runs after setRequestMethod
            // to log GET rather than the default.
            setHeaders(connection, headers);

            //Execute Request
            int statusCode = getHttpResponseCode(connection);
            // Reaching this line means the request was sent and the status read;
            // getHttpResponseCode retries once, and a second failure skips straight to the catch
            // blocks below.
            response.setStatusCode(statusCode);
            iM3HttpLogger.logResponseStatus(TAG, "GET", statusCode);
            response.setHeaderFields(connection.getHeaderFields());
            iM3HttpLogger.logResponseHeaders(TAG, "GET", connection.getHeaderFields());
            if (streamBody) {
                // The caller receives the live stream, which is the error stream for failing
                // statuses, and is left to read and close it.
                response.setInputStream(getHttpInputStream(connection));
            } else {
                // Reads the whole body into bytes; the raw body can be null because
                // getHttpResponseBody logs and swallows a read failure.
                response.setRawBody(getHttpResponseBody(connection));
                iM3HttpLogger.logResponseBody(TAG, "GET", response.getBody());
            }
        } catch (UnknownHostException exception) {
            // UnknownHostException and SocketTimeoutException both extend IOException, so these
            // narrower catches must come first; any other IOException, including a
            // MalformedURLException rethrown by openConnection, is reported as UNKNOWN.
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.warnThrowable(TAG, exception);
        } catch (SocketTimeoutException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.warnThrowable(TAG, exception);
        } catch (IOException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.warnThrowable(TAG, exception);
        } finally {
            // The connection stays null if the URL could not be opened, so this check guards
            // against disconnecting nothing. A streamed body keeps its connection open.
            if (connection != null && !streamBody)
                connection.disconnect();
        }
        return response;
    }

    @Override
    public iM3HttpResponse post (String url, String body, Map<String, String> headers, boolean streamBody) {
        HttpURLConnection connection = null;
        iM3HttpResponse response = new iM3HttpResponse();

        try {
            //Configure URL connection
            iM3HttpLogger.logRequestUrl(TAG, "POST", url);
            connection = openConnection(url, false);
            connection.setRequestMethod("POST");
            // Output must be enabled before the connection opens, or sendHttpRequestBody could not
            // obtain the output stream.
            connection.setDoOutput(true);
            setHeaders(connection, headers);

            //Configure Body Request
            if (body != null) {
                iM3HttpLogger.logRequestBody(TAG, "POST", body);
                // The byte count uses the platform default charset, as does the OutputStreamWriter
                // in sendHttpRequestBody, so the declared length matches the bytes written; under
                // UTF-8 a body of "héllo" declares 6 bytes, not 5 characters. Fixed-length mode
                // must be set before the output stream is requested.
                connection.setFixedLengthStreamingMode(body.getBytes().length);
                sendHttpRequestBody(connection, body);
            }

            //Execute Request
            int statusCode = getHttpResponseCode(connection);
            response.setStatusCode(statusCode);
            iM3HttpLogger.logResponseStatus(TAG, "POST", statusCode);
            response.setHeaderFields(connection.getHeaderFields());
            iM3HttpLogger.logResponseHeaders(TAG, "POST", connection.getHeaderFields());
            if (streamBody) {
                // The connection stays open for the caller, as in get, because the finally block
                // skips disconnect when streaming.
                response.setInputStream(getHttpInputStream(connection));
            } else {
                response.setRawBody(getHttpResponseBody(connection));
            }
            iM3HttpLogger.logResponseBody(TAG, "POST", response.getBody());
        } catch (UnknownHostException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.warnThrowable(TAG, exception);
        } catch (SocketTimeoutException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.warnThrowable(TAG, exception);
        } catch (IOException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.warnThrowable(TAG, exception);
        } finally {
            if (connection != null && !streamBody)
                connection.disconnect();
        }
        return response;
    }

    @Override
    public iM3HttpResponse put (String url, String body, Map<String, String> headers, boolean streamBody) {
        HttpURLConnection connection = null;
        iM3HttpResponse response = new iM3HttpResponse();

        try {
            //Configure URL connection
            iM3HttpLogger.logRequestUrl(TAG, "PUT", url);
            connection = openConnection(url, false);
            connection.setRequestMethod("PUT");
            // Same order as post: output enabled and headers set before the body is written, since
            // request properties can no longer change once the output stream has connected.
            connection.setDoOutput(true);
            setHeaders(connection, headers);

            //Configure Body Request
            if (body != null) {
                iM3HttpLogger.logRequestBody(TAG, "PUT", body);
                connection.setFixedLengthStreamingMode(body.getBytes().length);
                sendHttpRequestBody(connection, body);
            }

            //Execute Request
            int statusCode = getHttpResponseCode(connection);
            response.setStatusCode(statusCode);
            iM3HttpLogger.logResponseStatus(TAG, "PUT", statusCode);
            response.setHeaderFields(connection.getHeaderFields());
            iM3HttpLogger.logResponseHeaders(TAG, "PUT", connection.getHeaderFields());
            if (streamBody) {
                response.setInputStream(getHttpInputStream(connection));
            } else {
                response.setRawBody(getHttpResponseBody(connection));
            }
            iM3HttpLogger.logResponseBody(TAG, "PUT", response.getBody());
        } catch (UnknownHostException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.warnThrowable(TAG, exception);
        } catch (SocketTimeoutException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.warnThrowable(TAG, exception);
        } catch (IOException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.warnThrowable(TAG, exception);
        } finally {
            if (connection != null && !streamBody)
                connection.disconnect();
        }
        return response;
    }

    @Override
    public iM3HttpResponse delete (String url, Map<String, String> headers, boolean streamBody) {
        HttpURLConnection connection = null;
        iM3HttpResponse response = new iM3HttpResponse();

        try {
            //Configure URL connection
            iM3HttpLogger.logRequestUrl(TAG, "DELETE", url);
            connection = openConnection(url, false);
            // Sends no request body, so output is never enabled for this method.
            connection.setRequestMethod("DELETE");
            setHeaders(connection, headers);

            //Execute Request
            int statusCode = getHttpResponseCode(connection);
            response.setStatusCode(statusCode);
            iM3HttpLogger.logResponseStatus(TAG, "DELETE", statusCode);
            response.setHeaderFields(connection.getHeaderFields());
            iM3HttpLogger.logResponseHeaders(TAG, "DELETE", connection.getHeaderFields());
            if (streamBody) {
                response.setInputStream(getHttpInputStream(connection));
            } else {
                response.setRawBody(getHttpResponseBody(connection));
            }
            iM3HttpLogger.logResponseBody(TAG, "DELETE", response.getBody());
        } catch (UnknownHostException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.NO_NETWORK);
            iM3Logger.warnThrowable(TAG, exception);
        } catch (SocketTimeoutException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.TIMEOUT);
            iM3Logger.warnThrowable(TAG, exception);
        } catch (IOException exception) {
            response.setConnectionError(iM3HttpResponse.ConnectionError.UNKNOWN);
            iM3Logger.warnThrowable(TAG, exception);
        } finally {
            if (connection != null && !streamBody)
                connection.disconnect();
        }
        return response;
    }

    /**
     * This adapter keeps no open resources between calls, because each request disconnects its own
     * connection unless its body is streamed to the caller.
     */
    @Override
    public void destroy () {
        //Do nothing for this adapter type
    }


    //*************************************************************************************//
    //***                                                                               ***//
    //*** Private Helper Methods                                                         ***//
    //***                                                                               ***//
    //*************************************************************************************//
    private HttpURLConnection openConnection (String url, boolean disableCache) throws IOException {
        // Returns a configured but not yet connected connection; the network is first used when
        // the body is written or the response code is requested.
        HttpURLConnection connection = null;
        try {
            // A malformed URL is logged here and rethrown, so the caller reports a connection error.
            URL formattedUrl = new URL(url);
            connection = (HttpURLConnection) formattedUrl.openConnection();
            connection.setConnectTimeout(mConnectionTimeout);
            connection.setReadTimeout(mReadTimeout);
            // The only callers pass false, so caches stay enabled for every request.
            connection.setUseCaches(!disableCache);
        } catch (MalformedURLException exception) {
            iM3Logger.warnThrowable(TAG, exception);
            throw exception;
        }
        return connection;
    }

    /**
     * A "User-Agent" key in headers replaces the shared user agent, because setRequestProperty
     * overwrites any earlier value for the same key. A null map adds only the user agent, when one
     * is set.
     */
    private static void setHeaders (HttpURLConnection connection, Map<String, String> headers) {
        //Add user-agent if necessary
        if (sUserAgent != null) {
            connection.setRequestProperty("User-Agent", sUserAgent);
        }

        //Determine if there are additional headers to add
        if (headers != null) {
            iM3HttpLogger.logRequestHeaders(TAG, connection.getRequestMethod(), headers);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The retry repeats the identical call; if it throws again the exception propagates to the
     * request method, which maps it to a connection error.
     */
    private static int getHttpResponseCode (HttpURLConnection connection) throws IOException {
        int statusCode;

        //Retry once when reading the response code fails
        try {
            statusCode = connection.getResponseCode();
        } catch (IOException exception) {
            statusCode = connection.getResponseCode();
        }

        return statusCode;
    }

    /**
     * Closing the writer flushes its buffer and the BufferedOutputStream into the connection, so
     * the full body is sent before the response code is read; in fixed-length mode, writing more
     * or fewer bytes than declared makes the request fail with an IOException.
     */
    private static void sendHttpRequestBody (HttpURLConnection connection, String body) throws IOException {
        OutputStream os = new BufferedOutputStream(connection.getOutputStream());
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
        writer.write(body);
        writer.close();
        os.close();
    }

    /**
     * Returns null when the stream cannot be read, so the caller sees a status code and headers
     * with a null raw body rather than a connection error.
     */
    private static byte[] getHttpResponseBody (HttpURLConnection connection) {
        byte[] output = null;
        try {
            InputStream inputStream = getHttpInputStream(connection);
            output = iM3NetHelper.readAllBytes(inputStream);
        } catch (IOException exception) {
            iM3Logger.warnThrowable(TAG, exception);
        }
        return output;
    }

    /**
     * getInputStream throws for error statuses such as 404 or 500, so the error stream is returned
     * instead and the server's error body stays readable; getErrorStream returns null when the
     * server sent no error data.
     */
    private static InputStream getHttpInputStream (HttpURLConnection connection) {
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException exception) {
            inputStream = connection.getErrorStream();
        }
        return inputStream;
    }

}
