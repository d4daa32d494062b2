package com.selbetia.passconnect.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selbetia.passconnect.MainApp;
import com.selbetia.toolkit.utils.iM3Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Static helpers that build a fresh Apache HttpClient per request and log each request and its
 * response status. Callers own the returned response and must consume or close its entity.
 */
public class NetHelper {
    /**
     * Resolved once when the class is first loaded, so MainApp must already have an instance by
     * then.
     */
    private static Context appContext = MainApp.getInstance().getApplicationContext();

    /**
     * Builds a client with 30 second connect and read timeouts and a user agent of the form
     * label/versionName. When retryOnRedirect is false, no redirect is followed, not even one the
     * default handler would accept.
     */
    private static DefaultHttpClient createClient(final boolean retryOnRedirect) {
        HttpParams connectionParams = new BasicHttpParams();
        int connectionTimeout = 30000;
        int soTimeout = 30000;
        HttpConnectionParams.setConnectionTimeout(connectionParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(connectionParams, soTimeout);

        String userAgent = "";
        try {
            PackageManager pm = MainApp.getInstance().getPackageManager();
            PackageInfo info = pm.getPackageInfo(MainApp.getInstance().getPackageName(), 0);
            // Example: a label of "Pass" with version "2.1" gives "Pass/2.1". If the package
            // lookup fails, the agent stays an empty string.
            userAgent = info.applicationInfo.loadLabel(pm) + "/" + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        connectionParams.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

        DefaultHttpClient client = new DefaultHttpClient(connectionParams);
        client.setRedirectHandler(new DefaultRedirectHandler() {
            @Override
            public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
                boolean result = false;
                // The default handler only follows 301 and 302 for GET and HEAD. This extra check
                // also follows them for POST and DELETE.
                if (retryOnRedirect) {
                    result = super.isRedirectRequested(response, context);
                    if (!result) {
                        StatusLine statusLine = response.getStatusLine();
                        int statusCode = statusLine.getStatusCode();
                        if (statusCode == 301 || statusCode == 302) {
                            result = true;
                        }
                    }
                }
                return result;
            }
        });
        return client;
    }

    /**
     * @param url the full url to the resource
     * @return <code>HttpResponse</code> evaluated from server
     */
    public static HttpResponse head(String url) throws IOException {
        iM3Logger.debug("HEAD url: " + url);
        HttpClient httpClient = createClient(false);
        HttpHead httpHead = new HttpHead(url);
        HttpResponse response = httpClient.execute(httpHead);
        StatusLine statusLine = response.getStatusLine();
        iM3Logger.debug("HEAD response status: " + statusLine.toString());
        return response;
    }

    /**
     * @param token           the token to be used during authentication
     * @param ifModifiedDate  the date (if any) to be passed with header If-Modified-Since flag
     * @param url             the full url to the resource
     * @return                <code>HttpResponse</code> evaluated from server
     */
    public static HttpResponse get(String token, String ifModifiedDate, String url) throws IOException {
        iM3Logger.debug("GET url: " + url);
        HttpClient httpClient = createClient(true);
        HttpGet httpGet = new HttpGet(url);

        // An empty or null token sends no Authorization header at all rather than a bare
        // "ApplePass ".
        if (token != null && token.length() > 0) {
            httpGet.setHeader("Authorization", "ApplePass " + token);
            iM3Logger.debug("GET header (Authorization): ApplePass ***");
        }
        // A null or empty date omits the header, so the server returns the full resource instead
        // of possibly a 304.
        if (ifModifiedDate != null && ifModifiedDate.length() > 0) {
            httpGet.setHeader("If-Modified-Since", ifModifiedDate);
            iM3Logger.debug("GET header (If-Modified-Since): " + ifModifiedDate);
        }

        HttpResponse response = httpClient.execute(httpGet);

        StatusLine statusLine = response.getStatusLine();
        iM3Logger.debug("GET response status: " + statusLine.toString());
        return response;
    }

    /**
     * @param token the token to be used during authentication
     * @param url   the full url to the resource
     * @param body  the body/content of the request
     * @return      <code>HttpResponse</code> evaluated from server
     */
    public static HttpResponse post(String token, String url, String body) throws IOException {
        return postRequest(token, url, body, false);
    }

    /**
     * @param token         the token to be used during authentication
     * @param url           the full url to the resource
     * @param body          the body/content of the request
     * @param userAuthToken Flag that sets if the token is to be used as 'Authorization' or 'X-Pass-UserAuthorizationToken'
     * @return              <code>HttpResponse</code> evaluated from server
     */
    public static HttpResponse postRequest(String token, String url, String body, boolean userAuthToken) throws IOException {
        iM3Logger.debug("POST url: " + url);
        // The full body is written to the debug log, so anything sensitive in it appears there.
        // Only header values are masked.
        iM3Logger.debug("POST body: " + body);
        HttpClient httpClient = createClient(true);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-type", "application/json");
        httpPost.setHeader("Accept", "application/json");

        if (token != null && token.length() > 0) {
            if (userAuthToken) {
                httpPost.setHeader("X-Pass-UserAuthorizationToken", token);
                iM3Logger.debug("POST header X-Pass-UserAuthorizationToken: ***");
            } else {
                httpPost.setHeader("Authorization", "ApplePass " + token);
                iM3Logger.debug("POST header (Authorization): ApplePass ***");
            }
        }

        // The body is encoded as UTF-8, although the Content-type header declares no charset.
        StringEntity postingString = new StringEntity(body, "UTF-8");
        httpPost.setEntity(postingString);

        HttpResponse response = httpClient.execute(httpPost);

        StatusLine statusLine = response.getStatusLine();
        iM3Logger.debug("POST response status: " + statusLine.toString());
        return response;
    }

    /**
     * @param token the token to be used during authentication
     * @param url   the full url to the resource
     * @return      <code>HttpResponse</code> evaluated from server
     */
    public static HttpResponse delete(String token, String url) throws IOException {
        return deleteRequest(token, url, false);
    }

    /**
     * @param token         the token to be used during authentication
     * @param url           the full url to the resource
     * @param userAuthToken Flag that sets if the token is to be used as 'Authorization' or 'X-Pass-UserAuthorizationToken'
     * @return <code>HttpResponse</code> evaluated from server
     */
    public static HttpResponse deleteRequest(String token, String url, boolean userAuthToken) throws IOException {
        iM3Logger.debug("DELETE url: " + url);
        HttpClient httpClient = createClient(true);
        HttpDelete httpDelete = new HttpDelete(url);

        if (token != null && token.length() > 0) {
            if (userAuthToken) {
                httpDelete.setHeader("X-Pass-UserAuthorizationToken", token);
                iM3Logger.debug("POST header X-Pass-UserAuthorizationToken: ***");
            } else {
                httpDelete.setHeader("Authorization", "ApplePass " + token);
                iM3Logger.debug("DELETE header (Authorization): ApplePass ***");
            }
        }

        HttpResponse response = httpClient.execute(httpDelete);

        StatusLine statusLine = response.getStatusLine();
        iM3Logger.debug("DELETE response status: " + statusLine.toString());
        return response;
    }

    /**
     * @param response the server response to process
     * @return a string representation of the body from server response
     */
    public static String readBody(HttpResponse response) throws IOException {
        // HttpEntity is stream based, so we can only read it once
        HttpEntity entity = response.getEntity();
        // The entity content can only be read once, so a second call on the same response will
        // fail. readStream returns null on a read error, which is reported as an IOException.
        String tmp = readStream(entity.getContent());
        if (tmp == null) {
            throw new IOException("Failed to read response body");
        }
        iM3Logger.debug("response body: " + tmp);
        return tmp;
    }

    /**
     * @param is input stream to read from
     * @return a string representation of the contents of the input stream, or null if reading or closing fails
     */
    private static String readStream(InputStream is) {
        String tmp = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (Exception e) {
            iM3Logger.debugThrowable(e);
            return tmp;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                iM3Logger.debugThrowable(e);
                return tmp;
            }
        }
        return sb.toString();
    }
}
