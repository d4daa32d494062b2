/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android SDK no longer ships (it lived
 * in org.apache.http.legacy). It offers only what iM3ApacheHttpAdapter calls - newInstance, the
 * HttpClient execute methods and close - and hands each request on to an httpclient 4.5
 * DefaultHttpClient with a thread-safe connection pool. As in the original, redirects are not
 * followed and the given user agent is sent.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends CloseableHttpClient {

    private final DefaultHttpClient delegate;

    private AndroidHttpClient(DefaultHttpClient delegate) {
        this.delegate = delegate;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        params.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, false);
        if (userAgent != null) {
            params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        }
        return new AndroidHttpClient(new DefaultHttpClient(new PoolingClientConnectionManager(), params));
    }

    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        return delegate.execute(target, request, context);
    }

    @Override
    public HttpParams getParams() {
        return delegate.getParams();
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return delegate.getConnectionManager();
    }

    @Override
    public void close() {
        delegate.getConnectionManager().shutdown();
    }
}
